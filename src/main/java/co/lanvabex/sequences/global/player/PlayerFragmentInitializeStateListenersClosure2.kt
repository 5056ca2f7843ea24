/*
 * Reacts to split-view expand level changes by rewiring the player's tap targets and orientation
 * listening, then refreshes the layout and records the level. Each branch sets or clears the
 * listener on both views, so no handler from an earlier level remains.
 */
package co.lanvabex.sequences.global.player

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import co.lanvabex.R
import co.lanvabex.sequences.global.splitview.SplitViewManager

internal class PlayerFragmentInitializeStateListenersClosure2(private val fragment: PlayerFragment): Observer<SplitViewManager.ExpandLevel> {
    override fun onChanged(level: SplitViewManager.ExpandLevel) {
        // view!! throws if the fragment has no view when this observer fires.
        fragment.view!!.findViewById<ImageView>(R.id.playerResizeButton).isSelected = level == SplitViewManager.ExpandLevel.EXPANDED
        if (level == SplitViewManager.ExpandLevel.EXPANDED) {
            // When expanded, tapping the cover acts as a tap on the resize button.
            fragment.view!!.findViewById<ConstraintLayout>(R.id.playerCoverContainer).setOnClickListener {
                fragment.view!!.findViewById<ImageView>(R.id.playerResizeButton).callOnClick()
            }
            fragment.orientationEventListener.enable()
        } else {
            fragment.view!!.findViewById<ConstraintLayout>(R.id.playerCoverContainer).setOnClickListener(null)
            fragment.orientationEventListener.disable()
        }
        // When minified, tapping the track info does the same. Other levels, such as LARGE, leave
        // both tap targets cleared.
        if (level == SplitViewManager.ExpandLevel.MINIFIED) {
            fragment.view!!.findViewById<LinearLayout>(R.id.playerTrackInfo).setOnClickListener {
                fragment.view!!.findViewById<ImageView>(R.id.playerResizeButton).callOnClick()
            }
        } else {
            fragment.view!!.findViewById<LinearLayout>(R.id.playerTrackInfo).setOnClickListener(null)
        }
        fragment.refreshMessagingVisibility()
        fragment.refreshVisualConstraints(level)
        // The level is stored after the refreshes, so during those calls currentExpandLevel still
        // holds the previous level.
        fragment.currentExpandLevel = level
    }
}
