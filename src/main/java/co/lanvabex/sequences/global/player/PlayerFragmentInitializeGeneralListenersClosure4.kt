/*
 * Cycles the split view's expand level each time the attached view is clicked, reading the current
 * level and playback state from the singleton managers at click time. An expanded view collapses
 * to minified, or to large while a track from a video-player provider is playing. Minified and
 * large both return to expanded, and any other level falls back to minified.
 */
package co.lanvabex.sequences.global.player

import android.view.View

import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.TrackProvider
import co.lanvabex.sequences.global.splitview.SplitViewManager

internal object PlayerFragmentInitializeGeneralListenersClosure4 : View.OnClickListener {
    override fun onClick(v: View?) {
        with(SplitViewManager.instance) {
            when (currentExpandLevel) {
                // With no now-playing provider, the lookup uses id 0. If that returns no provider
                // or no settings, the null-safe chain does not equal true, so the view minifies.
                SplitViewManager.ExpandLevel.EXPANDED -> {
                    // A playing video player gets the large view instead of the minified one
                    if (MusicPlayerManager.instance.currentPlayerState.value?.playState == MusicPlayerManager.PlayState.PLAYING && MusicProvidersManager.instance.getProviderById((MusicPlayerManager.instance.nowPlayingTrackProvider.value as TrackProvider?)?.providerId ?: 0)?.settings?.isVideoPlayer == true) {
                        setExpandLevel(SplitViewManager.ExpandLevel.LARGE)
                    } else setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
                }
                SplitViewManager.ExpandLevel.MINIFIED -> setExpandLevel(SplitViewManager.ExpandLevel.EXPANDED)
                SplitViewManager.ExpandLevel.LARGE -> setExpandLevel(SplitViewManager.ExpandLevel.EXPANDED)
                else -> setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
            }
        }
    }

}
