/*
 * Handles a polling error by printing it, then calling pollForSyncedPlaylists again after one
 * second on GlobalScope. This handler puts no limit on retries.
 */
package co.lanvabex.sequences.profile.user

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class UserPlaylistsViewModelPollForSyncedPlaylistsClosure(
    val viewModel: UserPlaylistsViewModel
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()

        GlobalScope.launch {
            delay(1000L)

            viewModel.pollForSyncedPlaylists()
        }
    }
}
