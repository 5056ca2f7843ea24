/*
 * Turns a downward drag on the first child into a pull-to-dismiss gesture built on ViewDragHelper.
 * onInterceptTouchEvent decides when a downward move should start a drag and hands the child to
 * the helper. onTouchEvent then feeds each event to the helper, and computeScroll keeps the
 * helper's settle animation running after release. The callback reads the public tuning fields and
 * minScale, moves and scales the child, and reports progress through the delegate.
 */
package co.lanvabex.sequences.feed.feed_item_views.helper_views

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout

class PullToDismissViewGroup : ConstraintLayout {
    internal var dragHelper: ViewDragHelper
    private val dragHelperCallback = PullToDismissViewGroupDragHelperCallback(this)
    /**
     * Y of the last ACTION_DOWN, reset to 0 on up or cancel; used to measure how far the finger
     * has moved down since then.
     */
    private var verticalTouchSlope = 0f
    var delegate: PullToDismissViewGroupDelegate? = null
    /**
     * Stays 0 in the layout editor because ViewConfiguration is not read there.
     */
    var minFlingVelocity: Float = 0f
    internal var minScale = 0f
    var maxSideMargins: Float = 8f
    private val displayMetrics: DisplayMetrics = resources.displayMetrics
    /**
     * Upper bound in pixels for the child's top while dragging, e.g. 90 px at density 3.
     */
    var maxDragLength: Float = 30 * displayMetrics.density
    private var maxDragPercentage: Float = 0f
    var animateAlpha = true
    var animateSizeLimit = true
    var removeViewOnDismiss = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = -1) : super(context, attrs, defStyle)

    init {
        if (!isInEditMode) {
            val vc = ViewConfiguration.get(context)
            minFlingVelocity = vc.scaledMinimumFlingVelocity.toFloat()
        }
        dragHelper = ViewDragHelper.create(this, 1.0f, dragHelperCallback)
        // Computed once, so later changes to maxSideMargins do not affect it. E.g. width 1080 px
        // at density 3 gives (1080 - 48) / 1080 ≈ 0.956.
        minScale = (displayMetrics.widthPixels - (2 * maxSideMargins * displayMetrics.density)) / displayMetrics.widthPixels
        maxDragPercentage = (displayMetrics.heightPixels - maxDragLength) / displayMetrics.heightPixels

        background.alpha = 255
    }

    override fun computeScroll() {
        super.computeScroll()
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        var intercept = false

        if (ev != null) {
            when (ev.action) {
                MotionEvent.ACTION_MOVE -> {
                    val moveY = ev.y
                    val velocityY = moveY - verticalTouchSlope

                    // True only for a downward move larger than the helper's touch slop; upward
                    // moves give a negative value.
                    intercept = velocityY > dragHelper.touchSlop
                }
                MotionEvent.ACTION_DOWN -> verticalTouchSlope = ev.y
                MotionEvent.ACTION_CANCEL -> verticalTouchSlope = 0f
                MotionEvent.ACTION_UP -> verticalTouchSlope = 0f
                else -> {
                }
            }

            // drag state 0 = idle, 1 = dragging; direction 2 = vertical
            if (!dragHelper.shouldInterceptTouchEvent(ev)
                && intercept
                && dragHelper.viewDragState == 0
                && dragHelper.checkTouchSlop(2)) {
                intercept = false

                // only capture the child when it is scrolled to the top
                val captureEvent = getChildAt(0)
                if (captureEvent != null && dragHelperCallback.isChildScrollReset(captureEvent)) {
                    if (delegate == null || !delegate!!.shouldPreventPullToDismiss()) {
                        dragHelper.captureChildView(captureEvent, ev.getPointerId(0))
                        // Intercepts only if the helper is now dragging the captured child.
                        intercept = dragHelper.viewDragState == 1
                    }
                }

                return intercept
            }
        }

        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            dragHelper.processTouchEvent(event)
        }

        // Keeps receiving the gesture only while a child is captured.
        return dragHelper.capturedView != null
    }

    /**
     * onDragChanged receives the dragged fraction of maxDragLength, and only while it lies between
     * 0 and 1.
     */
    interface PullToDismissViewGroupDelegate {
        fun onDragStarted()
        fun onDragEnded()
        fun onDragChanged(percentage: Float)
        fun onDismissed()

        fun shouldPreventPullToDismiss(): Boolean {
            return false
        }
    }
}
