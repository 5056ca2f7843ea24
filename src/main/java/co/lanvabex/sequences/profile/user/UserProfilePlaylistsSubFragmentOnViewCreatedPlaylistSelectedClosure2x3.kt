/*
 * After a 300 ms pause on the main thread, reloads the playlists when the view model's user id
 * matches the current user's id.
 */
package co.lanvabex.sequences.profile.user

import android.os.Bundle
import co.lanvabex.managers.AppManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserProfilePlaylistsSubFragmentOnViewCreatedPlaylistSelectedClosure2x3(private val handler: ViewCreatedHandler) : (Bundle?) -> Unit {
    override fun invoke(args: Bundle?) {
        GlobalScope.launch (Dispatchers.Main) {
            // delay suspends the coroutine instead of blocking the main thread.
            delay(300)

            // Reload the playlists only when they belong to the current user.
            if (handler.fragment.viewModel.userId.value == AppManager.instance.currentUserId) {
                // If both ids are null, the check above passes and the empty string is passed
                // here.
                handler.fragment.viewModel.reloadPlaylistsForUser(handler.fragment.viewModel.userId.value ?: "")
            }
        }
    }
}
