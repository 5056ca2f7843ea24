package co.lanvabex.sequences.global.player

import android.view.View

import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.TrackProvider
import co.lanvabex.sequences.global.splitview.SplitViewManager

internal object PlayerFragmentInitializeGeneralListenersClosure4 : View.OnClickListener {
    override fun onClick(v: View?) {
        with(SplitViewManager.getInstance()) {
            when (currentExpandLevel) {
                SplitViewManager.ExpandLevel.EXPANDED -> {
                    // A playing video player gets the large view instead of the minified one
                    if (MusicPlayerManager.getInstance().currentPlayerState.a()?.playState == MusicPlayerManager.PlayState.PLAYING && MusicProvidersManager.getInstance().getProviderById((MusicPlayerManager.getInstance().nowPlayingTrackProvider.a() as TrackProvider?)?.providerId ?: 0)?.settings?.isVideoPlayer == true) {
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
