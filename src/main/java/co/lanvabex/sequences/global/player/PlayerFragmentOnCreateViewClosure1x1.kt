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
        MusicPlayerManager.getInstance().playTrack(MusicPlayerManager.getInstance().nowPlayingPlaylist.value, track, fromCurrentPlaylist = true)
    }

    override fun userSelected(user: User) {
        MusicPlayerManager.getInstance().currentPlayerState.value?.playState.let {
            if (it == MusicPlayerManager.PlayState.PLAYING) {
                MusicProvidersManager.getInstance().getProviderById(MusicPlayerManager.getInstance().nowPlayingTrackProvider.value?.providerId ?: 0)?.settings?.isVideoPlayer?.let {
                    if(it) {
                        SplitViewManager.getInstance().setExpandLevel(SplitViewManager.ExpandLevel.LARGE)
                    } else {
                        SplitViewManager.getInstance().setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
                    }
                } ?: run {
                    SplitViewManager.getInstance().setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
                }
            } else {
                SplitViewManager.getInstance().setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
            }

            GlobalScope.launch(Dispatchers.Main) {
                delay(700)
                AppRoutingManager.getInstance().addFragmentToNavigationStack(
                    UserProfileFragment.getInitializationUrl(user.id, user), R.id.primaryContainer, Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)), null
                )
            }
        }
    }
}
