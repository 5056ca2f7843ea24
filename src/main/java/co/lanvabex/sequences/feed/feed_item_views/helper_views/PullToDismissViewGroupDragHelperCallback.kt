/*
 * Moves, fades and scales the layout's first child while it is dragged, and decides on release
 * whether it is dismissed. onViewCaptured records the starting top and resets per-drag state, and
 * onViewPositionChanged turns the offset into a fraction of maxDragLength. onViewReleased then
 * settles the child off the bottom or back to its start. onViewDragStateChanged finishes a dismiss
 * once that settle goes idle.
 */
package co.lanvabex.sequences.feed.feed_item_views.helper_views

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import android.view.View
import androidx.core.widget.NestedScrollView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PullToDismissViewGroupDragHelperCallback(private val dragLayout: PullToDismissViewGroup) : ViewDragHelper.Callback() {
    private var capturedView: View? = null
    private var startTop: Int = 0
    private var dragPercentage = 0.0f
    private var isDismissed = false

    /**
     * Only a NestedScrollView at scroll position 0 qualifies; any other view type blocks capture.
     */
    fun isChildScrollReset(childView: View): Boolean {
        return if (childView is NestedScrollView) {
            childView.scrollY == 0
        } else {
            false
        }
    }

    /**
     * True only after onViewCaptured has stored a child; the layout captures through
     * captureChildView.
     */
    override fun tryCaptureView(child: View, pointerId: Int): Boolean {
        return capturedView != null
    }

    override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
        var newTop = top

        // Limits the top to between 0 and maxDragLength, so the child can only be pulled down.
        if (newTop < 0) {
            newTop = 0
        } else if (newTop > dragLayout.maxDragLength) {
            newTop = dragLayout.maxDragLength.toInt()
        }

        return newTop
    }

    override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
        capturedView = capturedChild
        startTop = capturedChild.top
        dragPercentage = 0f
        isDismissed = false
        dragLayout.delegate?.onDragStarted()
    }

    override fun onViewDragStateChanged(state: Int) {
        // 0 = idle state
        if (capturedView != null && isDismissed && state == 0) {
            if (dragLayout.removeViewOnDismiss) {
                dragLayout.removeView(capturedView)
            }

            // onDismissed arrives 100 ms after the settle ends, on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                delay(100)
                dragLayout.delegate?.onDismissed()
            }
        }
    }

    override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
        val drag = dragLayout.maxDragLength

        val dist = Math.abs(top - startTop)

        if (drag > 0.0f) {
            // E.g. top 45 with startTop 0 and maxDragLength 90 gives 0.5. The dismiss settle is
            // not clamped, so the value can exceed 1.
            dragPercentage = dist / drag
        }

        if (dragLayout.animateAlpha) {
            if (dragPercentage <= 1) {
                if (dragLayout.background != null) {
                    // At 0.5 the alpha is (1 - 0.1) * 255 = 229; at most a 20% fade.
                    dragLayout.background.alpha = ((1.0f - dragPercentage * 0.2) * 255).toInt()
                }
            } else {
                dragLayout.background.alpha = 255
            }
        }

        if (dragLayout.animateSizeLimit) {
            val scale = 1.0f - dragPercentage
            // Past full drag the scale keeps its last value.
            if (scale >= 0.0f) {
                changedView.scaleX = dragLayout.minScale + (1.0f - dragLayout.minScale) * scale
                changedView.scaleY = dragLayout.minScale + (1.0f - dragLayout.minScale) * scale
            }
        }

        dragLayout.invalidate()

        if (dragPercentage <= 1 && dragPercentage >= 0) {
            dragLayout.delegate?.onDragChanged(dragPercentage)
        }
    }

    override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
        // Dismissed at 90% of maxDragLength (81 of 90 px), or above 20% when the horizontal
        // release speed beats minFlingVelocity.
        isDismissed = dragPercentage >= 0.9 || Math.abs(xvel) > dragLayout.minFlingVelocity && dragPercentage > 0.2
        // The child is sent to the layout's height, below its bottom edge.
        val topPos = if (isDismissed) dragLayout.height else startTop

        dragLayout.dragHelper.settleCapturedViewAt(0, topPos)
        ViewCompat.postInvalidateOnAnimation(dragLayout)

        if (isDismissed && dragLayout.removeViewOnDismiss) {
            dragLayout.animate().alpha(0f).setDuration(300).start()
        }

        if (!isDismissed) {
            // Only a drag that springs back gets onDragEnded.
            dragLayout.delegate?.onDragEnded()
        }
    }
}
