/*
 * Lets each RecyclerView row be swiped sideways to reveal one action button, which is painted on
 * the canvas beneath the row rather than built from views. While a swipe is in progress,
 * onChildDraw installs a touch listener. On release past the button width, that listener sets
 * currentButtonState, and swipeBack makes convertToAbsoluteDirection report no direction, so the
 * row stays open with its offset clamped. A later touch down and then up closes the row and, if
 * the up lands inside buttonInstanceFrame, notifies swipeDelegate. The mutable fields carry this
 * state between ItemTouchHelper callbacks, the chained touch listeners and the item decoration
 * that draws the buttons.
 */
package co.lanvabex.global.views.recyclerview_swipe

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeControllerCallback(private val recycler: RecyclerView) : ItemTouchHelper.Callback() {
    companion object {
        /**
         * Width in dp; it is multiplied by density for both the open threshold and the button
         * size, so at density 2.0 it is 264 px.
         */
        private const val buttonWidth = 132.0f
    }

    /**
     * Read once at construction, so density-dependent sizes use the density the context had at
     * that time.
     */
    private var displayMetrics: DisplayMetrics = recycler.context.resources.displayMetrics
    /**
     * Hit area of the visible button, set by drawButtons and read by the touch-up listener; null
     * while no button is open.
     */
    private var buttonInstanceFrame: RectF? = null
    /**
     * Last row seen by onChildDraw, whose buttons the decoration paints; cleared when the open row
     * is tapped closed.
     */
    private var currentItemViewHolder: RecyclerView.ViewHolder? = null
    private var currentButtonState = CellOptionButtonState.GONE
    /**
     * Set on ACTION_UP or ACTION_CANCEL so convertToAbsoluteDirection returns 0 and the release
     * isn't treated as a finished swipe.
     */
    private var swipeBack = false

    enum class CellOptionButtonState {
        GONE,
        LEFT_VISIBLE,
        RIGHT_VISIBLE
    }

    interface SwipeControllerDelegate {
        fun onLeftButtonClicked(position: Int) // pass back to swipe callback instance the position clicked
        fun onRightButtonClicked(position: Int)
        /**
         * When a delegate is set, this result replaces swipeFlags in getMovementFlags, but
         * drawButtons still tests swipeFlags.
         */
        fun swipeFlagsForPosition(position: Int) : Int // used for disabling at certain positions
        fun leftButtonTextForItem(position: Int): String?
        fun rightButtonTextForItem(position: Int): String?
    }

    var swipeDelegate: SwipeControllerDelegate? = null

    var isEnabled: Boolean = true
    /**
     * Also picks which buttons are painted: RIGHT paints the left button and LEFT paints the right
     * one.
     */
    var swipeFlags: Int = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT

    var rightButtonColor: Int = Color.RED
    var rightButtonTextColor: Int = Color.WHITE
    var rightButtonText: String = ""

    var leftButtonColor: Int = Color.GREEN
    var leftButtonTextColor: Int = Color.WHITE
    var leftButtonText: String = ""

    /**
     * Null makes the height equal to the padded button width, zero or negative uses the full row
     * height, and a positive value is in dp.
     */
    var buttonHeight: Float? = null
    var buttonPadding: Float = 16f
    var buttonCornerRadius: Float = 0.0f
    var buttonCustomFont: Typeface? = null

    init {
        // Decoration onDraw runs before the child views are drawn, so the buttons sit under the
        // translated row.
        recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                this@SwipeControllerCallback.onDraw(c)
            }
        })
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val flags = if (isEnabled) {
            this.swipeDelegate?.swipeFlagsForPosition(viewHolder.adapterPosition) ?: swipeFlags
        } else {
            0
        }

        // Drag flags are 0, so rows can be swiped but never reordered.
        return makeMovementFlags(0, flags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        // While a button stays open, swipeBack stays true and later calls keep returning 0 until
        // the tap-up listener resets it.
        if (swipeBack) {
            swipeBack = currentButtonState !== CellOptionButtonState.GONE
            return 0
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        var actualDX = dX

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Clamp keeps an open row at least a button width out, e.g. density 2 with
            // LEFT_VISIBLE and dX 50 gives max(50, 264) = 264.
            if (currentButtonState !== CellOptionButtonState.GONE) {
                if (currentButtonState === CellOptionButtonState.LEFT_VISIBLE) {
                    actualDX = Math.max(dX, buttonWidth * displayMetrics.density)
                } else if (currentButtonState === CellOptionButtonState.RIGHT_VISIBLE) {
                    actualDX = Math.min(dX, -buttonWidth * displayMetrics.density)
                }
                super.onChildDraw(c, recyclerView, viewHolder, actualDX, dY, actionState, isCurrentlyActive)
            } else {
                // Runs each frame, replacing the listener, so the release is judged against the dX
                // of the latest frame.
                setTouchListener(c, recyclerView, viewHolder, actualDX, dY, actionState, isCurrentlyActive)
            }
        }
        if (currentButtonState === CellOptionButtonState.GONE) {
            super.onChildDraw(c, recyclerView, viewHolder, actualDX, dY, actionState, isCurrentlyActive)
        }
        // Remembered so the decoration can draw this row's buttons.
        currentItemViewHolder = viewHolder
    }

    private fun setTouchListener(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // UP or CANCEL sets swipeBack, and any other action clears it.
                swipeBack = if (event.action == MotionEvent.ACTION_CANCEL) true else event.action == MotionEvent.ACTION_UP
                if (swipeBack) {
                    // With density 2, a release at dX -300 is below -264 and opens the right
                    // button; anything from -264 to 264 leaves the state GONE and the row returns.
                    if (dX < -buttonWidth * displayMetrics.density) {
                        currentButtonState = CellOptionButtonState.RIGHT_VISIBLE
                    } else if (dX > buttonWidth * displayMetrics.density) {
                        currentButtonState = CellOptionButtonState.LEFT_VISIBLE
                    }
                    if (currentButtonState !== CellOptionButtonState.GONE) {
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                        // Stops attached rows from taking clicks while a button is open, so the
                        // closing tap doesn't also act as an item click.
                        setItemsClickable(recyclerView, false)
                    }
                }
                // Returning false leaves the event for RecyclerView and ItemTouchHelper to handle
                // as usual.
                return false
            }
        })
    }

    private fun setTouchDownListener(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // A down only arms the up listener, and the button decision waits for the finger
                // to lift.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    setTouchUpListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                }
                return false
            }
        })
    }

    private fun setTouchUpListener(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    val itemView = viewHolder.itemView
                    // Snaps the row back at once instead of animating it.
                    itemView.translationX = 0f
                    // Swaps in an inert listener so later touches no longer drive this state
                    // machine.
                    recyclerView.setOnTouchListener { _, _ -> false }
                    setItemsClickable(recyclerView, true)
                    swipeBack = false
                    // Event coordinates are relative to the RecyclerView, the same space as the
                    // itemView bounds the frame was built from.
                    if (buttonInstanceFrame != null && buttonInstanceFrame!!.contains(event.x, event.y)) {
                        if (currentButtonState === CellOptionButtonState.LEFT_VISIBLE) {
                            swipeDelegate?.onLeftButtonClicked(viewHolder.adapterPosition)
                        } else if (currentButtonState === CellOptionButtonState.RIGHT_VISIBLE) {
                            swipeDelegate?.onRightButtonClicked(viewHolder.adapterPosition)
                        }
                    }
                    // Reset happens on every tap-up, whether or not the button was hit.
                    currentButtonState = CellOptionButtonState.GONE
                    currentItemViewHolder = null
                }
                return false
            }
        })
    }

    /**
     * Only children attached at this moment change; rows attached later keep their own clickable
     * setting.
     */
    private fun setItemsClickable(recyclerView: RecyclerView, isClickable: Boolean) {
        val numberOfChildren = recyclerView.childCount
        for (i in 0 until numberOfChildren) {
            recyclerView.getChildAt(i).isClickable = isClickable
        }
    }

    fun onDraw(c: Canvas) {
        if (currentItemViewHolder != null) {
            drawButtons(c, currentItemViewHolder!!)
        }
    }

    // bounds the buttons for each row and draws them
    private fun drawButtons(canvas: Canvas, b: RecyclerView.ViewHolder) {
        // drawing button for swiped row
        val itemView = b.itemView
        // With the default padding of 16 at density 2, the button is (132 - 16) * 2 = 232 px wide,
        // leaving a 32 px gap before the 264 px row edge.
        val buttonWidthWithoutPadding = (buttonWidth - buttonPadding) * displayMetrics.density
        val height = buttonHeight?.let {
            if (it <= 0)
                itemView.height.toFloat()
            else it * displayMetrics.density
        } ?: buttonWidthWithoutPadding
        val corners = buttonCornerRadius * displayMetrics.density

        val buttonPainter = Paint()

        // Vertical centre of the row, so buttons shorter or taller than the row stay centred on
        // it.
        val y = (itemView.top + (itemView.bottom - itemView.top) / 2.0f)

        val verticalMargin = (height / 2.0f)

        val leftButtonBound = RectF(
            itemView.left.toFloat(),
            y-verticalMargin,
            itemView.left.toFloat() + buttonWidthWithoutPadding,
            y+verticalMargin
            )

        buttonPainter.color = leftButtonColor
        // A RIGHT swipe moves the row right and exposes its left side, hence the left button
        // checks the RIGHT flag.
        if ((swipeFlags and ItemTouchHelper.RIGHT) > 0) {
            canvas.drawRoundRect(leftButtonBound, corners, corners, buttonPainter)

            // delegate text
            val text = swipeDelegate?.leftButtonTextForItem(b.adapterPosition) ?: leftButtonText
            drawText(text, canvas, leftButtonBound, buttonPainter, leftButtonTextColor)
        }

        // unclear if item view bounds or recycler view bounds are better to rely on
        val rightButtonBound = RectF(
            itemView.right.toFloat() - buttonWidthWithoutPadding,
            y-verticalMargin,
            itemView.right.toFloat(),
            y+verticalMargin)

        buttonPainter.color = rightButtonColor

        if ((swipeFlags and ItemTouchHelper.LEFT) > 0) {
            canvas.drawRoundRect(rightButtonBound, corners, corners, buttonPainter)

            // delegate text
            val text = swipeDelegate?.rightButtonTextForItem(b.adapterPosition) ?: rightButtonText
            drawText(text, canvas, rightButtonBound, buttonPainter, rightButtonTextColor)
        }

        // Both buttons may be painted, but only the one matching the open state becomes clickable.
        buttonInstanceFrame = when (currentButtonState) {
            CellOptionButtonState.GONE -> null
            CellOptionButtonState.LEFT_VISIBLE -> leftButtonBound
            CellOptionButtonState.RIGHT_VISIBLE -> rightButtonBound
        }
    }

    private fun drawText(text: String, c: Canvas, buttonFrame: RectF, p: Paint, color: Int = Color.WHITE) {
        // The text is 17 scaled by density into px and overrides any size already on the shared
        // painter.
        val textSize = 17 * displayMetrics.density
        p.color = color
        p.isAntiAlias = true
        p.textSize = textSize

        buttonCustomFont?.let {
            p.typeface = it
        }

        val textBound = Rect()
        p.getTextBounds(text, 0, text.length, textBound)

        val textX = buttonFrame.centerX() - (textBound.width() / 2.0f)
        // Adding half the bounds height to the centre puts the baseline so the glyphs appear
        // vertically centred.
        val textY = buttonFrame.centerY() + (textBound.height() / 2.0f)

        c.drawText(text, textX, textY, p)
    }
}
