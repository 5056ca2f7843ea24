package co.lanvabex.global.views.recyclerview_drag

import android.content.Context

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets the user reorder the items of a recycler by long press and drag,
 * the delegate swaps the items while dragging and commits the order on drop
 */
class DragControllerCallback(private val context: Context) : ItemTouchHelper.Callback() {

    interface DragControllerDelegate {
        fun swapItems(fromPosition: Int, toPosition: Int) // move the item in the data while dragging
        fun swapCommit(fromPosition: Int, toPosition: Int) // the item was dropped: save the new order
        fun dragFlagsForPosition(position: Int): Int // used for disabling at certain positions
    }

    var delegate: DragControllerDelegate? = null

    var enabled: Boolean = true
    private val dragFlags: Int = ItemTouchHelper.UP or ItemTouchHelper.DOWN

    // position the dragged item started at, and the one it is at now
    private var dragFromPosition = RecyclerView.NO_POSITION
    private var dragToPosition = RecyclerView.NO_POSITION

    override fun isLongPressDragEnabled(): Boolean {
        return enabled
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val flags = if (enabled) {
            this.delegate?.dragFlagsForPosition(viewHolder.adapterPosition) ?: dragFlags
        } else {
            0
        }

        return makeMovementFlags(flags, 0)
    }

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // items that cannot be dragged cannot be moved aside either
        return (this.delegate?.dragFlagsForPosition(target.adapterPosition) ?: dragFlags) != 0
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition

        if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
            return false
        }

        if (dragFromPosition == RecyclerView.NO_POSITION) {
            dragFromPosition = fromPosition
        }
        dragToPosition = toPosition

        delegate?.swapItems(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        // the item was dropped
        if (dragFromPosition != RecyclerView.NO_POSITION && dragToPosition != RecyclerView.NO_POSITION && dragFromPosition != dragToPosition) {
            delegate?.swapCommit(dragFromPosition, dragToPosition)
        }

        dragFromPosition = RecyclerView.NO_POSITION
        dragToPosition = RecyclerView.NO_POSITION
    }
}
