/*
 * Fits the player's video view to the fragment's current rotation. The closure is a suspend
 * function run with a caller's CoroutineScope. It reads the fragment's currentRotation and the
 * SplitViewManager expand level, rewrites the cover container's constraints at once, then launches
 * a main-thread coroutine that animates the video view after a short delay. Sideways rotations act
 * only when the split view is expanded, while other rotations always animate the video back to its
 * rotation and a scale of 1.
 */
package co.lanvabex.sequences.global.player

import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import co.lanvabex.R
import co.lanvabex.sequences.global.splitview.SplitViewManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each read of these properties runs a fresh findViewById on the receiver view, so nothing is
 * cached between calls.
 */
private val View.playerLayout get() = findViewById<ConstraintLayout>(R.id.playerLayout)
private val View.playerCoverContainer get() = findViewById<ConstraintLayout>(R.id.playerCoverContainer)
private val View.playerTitleHeader get() = findViewById<LinearLayout>(R.id.playerTitleHeader)
private val View.playerVideoContainer get() = findViewById<YouTubePlayerView>(R.id.playerVideoContainer)
private val View.playerTapOverlay get() = findViewById<View>(R.id.playerTapOverlay)

/**
 * Coroutines launched here belong to the scope passed to invoke, so cancelling that scope also
 * drops any pending animation.
 */
internal class PlayerFragmentFixPlayerRotationClosure(private val fragment: PlayerFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (fragment.currentRotation) {
            PlayerFragment.PlayerRotation.ROTATION_90, PlayerFragment.PlayerRotation.ROTATION_270 -> {
                // A sideways rotation while the split view is not expanded does nothing: there is
                // no relayout, no overlay change and no animation.
                if (SplitViewManager.instance.currentExpandLevel == SplitViewManager.ExpandLevel.EXPANDED) {
                    fragment.refreshMessagingVisibility()
                    // Taps are blocked while the video is sideways, and the else branch turns them
                    // back on.
                    fragment.requireView().playerTapOverlay.isClickable = false
                    // The rotated cover fills the whole player layout
                    with(ConstraintSet()) {
                        clone(fragment.requireView().playerLayout)
                        // Clearing first removes every earlier constraint on the cover, such as a
                        // top anchored to the title header, so only the constraints below apply.
                        clear(fragment.requireView().playerCoverContainer.id)
                        constrainWidth(fragment.requireView().playerCoverContainer.id, ConstraintSet.MATCH_CONSTRAINT)
                        constrainHeight(fragment.requireView().playerCoverContainer.id, ConstraintSet.MATCH_CONSTRAINT)
                        connect(fragment.requireView().playerCoverContainer.id, ConstraintSet.RIGHT, fragment.requireView().playerLayout.id, ConstraintSet.RIGHT)
                        connect(fragment.requireView().playerCoverContainer.id, ConstraintSet.LEFT, fragment.requireView().playerLayout.id, ConstraintSet.LEFT)
                        connect(fragment.requireView().playerCoverContainer.id, ConstraintSet.TOP, fragment.requireView().playerLayout.id, ConstraintSet.TOP)
                        connect(fragment.requireView().playerCoverContainer.id, ConstraintSet.BOTTOM, fragment.requireView().playerLayout.id, ConstraintSet.BOTTOM)
                        // With both sides set to MATCH_CONSTRAINT and pinned on all four edges,
                        // the ratio makes the cover the largest 16:9 box that fits in the layout.
                        setDimensionRatio(fragment.requireView().playerCoverContainer.id, "16:9")
                        applyTo(fragment.requireView().playerLayout)
                    }
                    scope.launch(Dispatchers.Main) {
                        // The pause lets the new constraints lay out, so the widths and heights
                        // read below are the updated ones.
                        delay(100)
                        // The view may be gone after the delay, and requireView would then throw.
                        if (fragment.view == null) return@launch
                        // Width and height swap places once the video is turned sideways
                        fragment.requireView().playerVideoContainer.animate().rotation(fragment.currentRotation.rotationDegree)
                            .scaleX(fragment.requireView().playerLayout.height.toFloat() / fragment.requireView().playerCoverContainer.width)
                            .scaleY(fragment.requireView().playerLayout.width.toFloat() / fragment.requireView().playerCoverContainer.height)
                            .setStartDelay(0).setDuration(300).start()
                    }
                }
            }
            else -> {
                fragment.requireView().playerTapOverlay?.isClickable = true
                if (SplitViewManager.instance.currentExpandLevel == SplitViewManager.ExpandLevel.EXPANDED) {
                    fragment.refreshMessagingVisibility()
                    with(ConstraintSet()) {
                        clone(fragment.requireView().playerLayout)
                        clear(fragment.requireView().playerCoverContainer.id)
                        constrainWidth(fragment.requireView().playerCoverContainer.id, ConstraintSet.MATCH_CONSTRAINT)
                        constrainHeight(fragment.requireView().playerCoverContainer.id, ConstraintSet.MATCH_CONSTRAINT)
                        connect(fragment.requireView().playerCoverContainer.id, ConstraintSet.RIGHT, fragment.requireView().playerLayout.id, ConstraintSet.RIGHT)
                        connect(fragment.requireView().playerCoverContainer.id, ConstraintSet.LEFT, fragment.requireView().playerLayout.id, ConstraintSet.LEFT)
                        // The cover's top is anchored under the title header and its bottom is
                        // left free, so the ratio alone sets its height.
                        connect(fragment.requireView().playerCoverContainer.id, ConstraintSet.TOP, fragment.requireView().playerTitleHeader.id, ConstraintSet.BOTTOM)
                        setDimensionRatio(fragment.requireView().playerCoverContainer.id, "16:9")
                        applyTo(fragment.requireView().playerLayout)
                    }
                }
                // This runs whatever the expand level is, so a sideways transform is always undone
                // when the rotation changes back.
                scope.launch(Dispatchers.Main) {
                    delay(100)
                    if (fragment.view == null) return@launch
                    fragment.requireView().playerVideoContainer?.animate()?.rotation(fragment.currentRotation.rotationDegree)?.scaleX(1F)?.scaleY(1F)?.setStartDelay(0)?.setDuration(300)?.start()
                }
            }
        }
    }
}
