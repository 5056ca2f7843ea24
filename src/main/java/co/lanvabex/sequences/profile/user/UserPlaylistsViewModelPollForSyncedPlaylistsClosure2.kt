/*
 * Takes the number of retries left. If it is zero or less, it loads playlist updates. Otherwise it
 * polls again after five seconds on GlobalScope. For example, 0 loads now and 3 polls again.
 */
package co.lanvabex.sequences.profile.user

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class UserPlaylistsViewModelPollForSyncedPlaylistsClosure2(
    val viewModel: UserPlaylistsViewModel
) : (Int) -> Unit {
    override fun invoke(retries: Int) {
        if(retries <= 0) {
            viewModel.loadPlaylistUpdates()
        }
        else {
            GlobalScope.launch {
                delay(5000L)

                viewModel.pollForSyncedPlaylists()
            }
        }
    }
}
