/*
 * Observes track changes and enables the split view through SplitViewManager whenever any track
 * value arrives, null included.
 */
package co.lanvabex.managers.music

import androidx.lifecycle.Observer
import co.lanvabex.models.Track
import co.lanvabex.sequences.global.splitview.SplitViewManager

object MusicPlayerManagerInitializeSplitStateHandlersClosure : Observer<Track> {
    override fun onChanged(track: Track?) {
        SplitViewManager.instance.setSplitViewEnabled(true, true)
    }
}
