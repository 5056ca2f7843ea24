package co.lanvabex.sequences.global.player

import android.view.View
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.sequences.global.splitview.SplitViewManager

internal object PlayerFragmentInitializePlayerButtonListenersClosure2: View.OnClickListener {
    override fun onClick(view: View?) {
        val playState = MusicPlayerManager.getInstance().currentPlayerState.value?.playState
        when (playState) {
            MusicPlayerManager.PlayState.PLAYING -> {
                MusicPlayerManager.getInstance().pause()

                // Minify when paused
                if (SplitViewManager.getInstance().currentExpandLevel == SplitViewManager.ExpandLevel.LARGE) {
                    SplitViewManager.getInstance().expandLevel = SplitViewManager.ExpandLevel.MINIFIED
                }
            }

            MusicPlayerManager.PlayState.PAUSED -> {
                MusicPlayerManager.getInstance().resume()

                // If video provider, then show video player
                if (SplitViewManager.getInstance().currentExpandLevel != SplitViewManager.ExpandLevel.EXPANDED) {

                    val provider = MusicProvidersManager.getInstance().getProviderById(
                        MusicPlayerManager.getInstance().nowPlayingTrackProvider.value?.providerId ?: 0)

                    if (provider?.settings?.isVideoPlayer == true) {
                        SplitViewManager.getInstance().expandLevel = SplitViewManager.ExpandLevel.LARGE
                    } else {
                        SplitViewManager.getInstance().expandLevel = SplitViewManager.ExpandLevel.MINIFIED
                    }
                }
            }

            else -> {}
        }
    }
}
