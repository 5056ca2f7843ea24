/*
 * Once the manager's now-playing playlist changes, loads related tracks unless a live session join
 * is pending or the player is a live slave, then stops observing.
 */
package co.lanvabex.managers.music

import androidx.lifecycle.Observer
import co.lanvabex.models.Playlist
import kotlinx.coroutines.CoroutineScope

class MusicPlayerManagerPlayTrackClosure3(
    private val manager: MusicPlayerManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With the manager as lifecycle owner, the later removeObservers call drops every observer
        // the manager has on this playlist, not only this one.
        manager.nowPlayingPlaylist.observe(manager, object : Observer<Playlist?> {
            override fun onChanged(playlist: Playlist?) {
                if (manager.pendingLiveSessionJoin == null && manager.currentPlayerState.value?.liveState != MusicPlayerManager.LiveState.SLAVE) {
                    manager.loadRelatedTracksToPlaylist()
                }
                // Only the first playlist change is handled
                manager.nowPlayingPlaylist.removeObservers(manager)
            }
        })
    }
}
