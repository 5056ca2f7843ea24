/*
 * Handles a click on the play/pause control by reading the current play state from
 * MusicPlayerManager and then adjusting SplitViewManager's expand level to match. Pausing shrinks
 * a LARGE view to MINIFIED. Resuming, unless the view is already EXPANDED, picks LARGE or MINIFIED
 * from the playing provider's video setting. Any other state, including a null one, does nothing.
 */
package co.lanvabex.sequences.global.player

import android.view.View
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.sequences.global.splitview.SplitViewManager

internal object PlayerFragmentInitializePlayerButtonListenersClosure2: View.OnClickListener {
    override fun onClick(view: View?) {
        val playState = MusicPlayerManager.instance.currentPlayerState.value?.playState
        when (playState) {
            MusicPlayerManager.PlayState.PLAYING -> {
                MusicPlayerManager.instance.pause()

                // Minify when paused
                if (SplitViewManager.instance.currentExpandLevel == SplitViewManager.ExpandLevel.LARGE) {
                    SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
                }
            }

            MusicPlayerManager.PlayState.PAUSED -> {
                MusicPlayerManager.instance.resume()

                // If video provider, then show video player
                if (SplitViewManager.instance.currentExpandLevel != SplitViewManager.ExpandLevel.EXPANDED) {

                    // With no track provider set, the id falls back to 0. A null provider makes
                    // the check below false, so the view is minified.
                    val provider = MusicProvidersManager.instance.getProviderById(
                        MusicPlayerManager.instance.nowPlayingTrackProvider.value?.providerId ?: 0)

                    if (provider?.settings?.isVideoPlayer == true) {
                        SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.LARGE)
                    } else {
                        SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.MINIFIED)
                    }
                }
            }

            else -> {}
        }
    }
}
