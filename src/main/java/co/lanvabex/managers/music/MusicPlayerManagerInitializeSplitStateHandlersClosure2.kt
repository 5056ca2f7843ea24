/*
 * Resizes the split view when the track provider changes. A provider whose settings mark it as a
 * video player gets the large level, and any other provider gets the minified level. Nothing
 * changes while the view is already expanded.
 */
package co.lanvabex.managers.music

import androidx.lifecycle.Observer
import co.lanvabex.models.TrackProvider
import co.lanvabex.sequences.global.splitview.SplitViewManager

object MusicPlayerManagerInitializeSplitStateHandlersClosure2 : Observer<TrackProvider> {
    override fun onChanged(provider: TrackProvider?) {
        if(SplitViewManager.instance.currentExpandLevel == SplitViewManager.ExpandLevel.EXPANDED) {
            return
        }
        // A null provider is looked up with id 0.
        val mpi : MusicProviderInterface? = MusicProvidersManager.instance.getProviderById(provider?.providerId ?: 0)
        if(mpi?.settings?.isVideoPlayer == true) {
            SplitViewManager.instance.setExpandLevel(
                SplitViewManager.ExpandLevel.LARGE)
        } else {
            SplitViewManager.instance.setExpandLevel(
                SplitViewManager.ExpandLevel.MINIFIED)

        }
    }
}
