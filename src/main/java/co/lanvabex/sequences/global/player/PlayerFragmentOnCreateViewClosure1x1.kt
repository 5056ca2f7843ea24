/*
 * Delegate for selections in the player items list. Selecting a track plays it within the
 * now-playing playlist. Selecting a user resizes the player and then opens that user's profile.
 */
package co.lanvabex.sequences.global.player

import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.User
import co.lanvabex.sequences.global.splitview.SplitViewManager
import co.lanvabex.sequences.profile.user.UserProfileFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayerFragmentOnCreateViewClosure1x1 internal constructor(): PlayerItemsAdapter.PlayerItemSelectionDelegate {
    override fun trackSelected(track: PlaylistTrack) {
        // Passes ignoreShuffle = true together with the current playlist, which may be null.
        MusicPlayerManager.instance.playTrack(MusicPlayerManager.instance.nowPlayingPlaylist.value, track, ignoreShuffle = true)
    }

    override fun userSelected(user: User) {
        // let runs even when the state is null; a null play state counts as not playing, so the
        // player is minified.
        MusicPlayerManager.instance.currentPlayerState.value?.playState.let {
            if (it == MusicPlayerManager.PlayState.PLAYING) {
                // While playing, a video-player provider moves the player to LARGE. Anything else,
                // including an unknown provider or setting, moves it to MINIFIED. Provider id 0 is
                // used when none is known.
                MusicProvidersManager.instance.getProviderById(MusicPlayerManager.instance.nowPlayingTrackProvider.value?.providerId ?: 0)?.settings?.isVideoPlayer?.let {
                    if(it) {
                        SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.LARGE)
                    } else {
                        SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
                    }
                } ?: run {
                    SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
                }
            } else {
                SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
            }

            GlobalScope.launch(Dispatchers.Main) {
                // The profile is pushed 700 ms after the resize request, on the main thread.
                delay(700)
                AppRoutingManager.instance.addFragmentToNavigationStack(
                    UserProfileFragment.getInitializationUrl(user.id, user), R.id.primaryContainer, Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)), null
                )
            }
        }
    }
}
