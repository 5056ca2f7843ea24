/*
 * Places a recycler's items on a grid of square cells three columns wide, built by MosaicGrid from
 * the cell type the listener gives each index. It scrolls by a single vertical pixel offset.
 * onLayoutChildren rebuilds the grid when it was marked invalid or the item count differs, clamps
 * the offset and calls fill. scrollVerticallyBy moves the offset and calls fill again. fill scraps
 * every attached view, lays out only items whose frame overlaps the visible band, and recycles the
 * rest.
 */
package co.lanvabex.global.views.recyclerview_mosaic_layout

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the items of a recycler out as a mosaic of square cells, [MosaicGrid.maxColumns] wide,
 * each item taking the cells of the type its listener gives it. Scrolls vertically
 */
class MosaicGridLayoutManager(private val context: Context) : RecyclerView.LayoutManager() {

    /**
     * scrolledTo is called only after a scroll that actually moved the offset, never after a
     * layout.
     */
    interface MosaicLayoutListener {
        fun itemTypeForIndex(index: Int): MosaicGrid.GridItemType // the cells an item takes
        fun scrolledTo(offset: Int, maxOffset: Int) // reports the vertical scroll offset
    }

    companion object {
        // the widest item type spans 3 columns
        private const val maxColumns = 3
    }

    private val mosaicGrid = MosaicGrid(maxColumns)
    private var listener: MosaicLayoutListener? = null

    // the grid is rebuilt on the next layout when the items changed
    private var isGridValid = false
    /**
     * Pixels the content is scrolled down. Each layout clamps it to between 0 and maxOffset().
     */
    private var verticalOffset = 0

    /**
     * A new listener can change every item's cell type, so the grid is marked invalid and a layout
     * is requested to rebuild it.
     */
    fun setListener(listener: MosaicLayoutListener?) {
        this.listener = listener
        isGridValid = false
        requestLayout()
    }

    //region Layout

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // With no items, views are recycled, the grid is emptied, the offset is reset and nothing
        // is filled.
        if (state.itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            mosaicGrid.clearGrid()
            verticalOffset = 0
            return
        }

        // A count mismatch forces a rebuild even when no change callback marked the grid invalid.
        if (!isGridValid || mosaicGrid.getTotalItems() != state.itemCount) {
            buildGrid(state.itemCount)
        }

        // A rebuilt grid or a new size can leave the old offset too large. E.g. 10 rows of 100 px
        // in a 600 px view allow at most 400.
        verticalOffset = verticalOffset.coerceIn(0, maxOffset())
        fill(recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0 || state.itemCount == 0) {
            return 0
        }

        // E.g. offset 350, dy 100 and maxOffset 400 give 400, and the method returns 50, so
        // RecyclerView knows only 50 px were consumed.
        val newOffset = (verticalOffset + dy).coerceIn(0, maxOffset())
        val scrolled = newOffset - verticalOffset
        if (scrolled == 0) {
            return 0
        }

        verticalOffset = newOffset
        fill(recycler, state)

        listener?.scrolledTo(verticalOffset, maxOffset())
        return scrolled
    }

    override fun scrollToPosition(position: Int) {
        val item = mosaicGrid.getItem(position) ?: return
        // This puts the item's top row at the top of the view. The requested layout clamps the
        // offset, so an item near the end can stop lower. An index without an item is ignored.
        verticalOffset = item.position.y * cellSize()
        requestLayout()
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        return verticalOffset
    }

    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int {
        return visibleHeight()
    }

    override fun computeVerticalScrollRange(state: RecyclerView.State): Int {
        return contentHeight()
    }

    /**
     * A new adapter also scrolls back to the top.
     */
    override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) {
        isGridValid = false
        verticalOffset = 0
    }

    override fun onItemsChanged(recyclerView: RecyclerView) {
        isGridValid = false
    }

    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        isGridValid = false
    }

    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        isGridValid = false
    }

    override fun onItemsMoved(recyclerView: RecyclerView, from: Int, to: Int, itemCount: Int) {
        isGridValid = false
    }

    //endregion

    //region Support

    // places every item in the grid, then stretches items into the cells left empty
    private fun buildGrid(itemCount: Int) {
        mosaicGrid.clearGrid()
        for (index in 0 until itemCount) {
            // Items without a listener fall back to SMALL.
            mosaicGrid.addItem(listener?.itemTypeForIndex(index) ?: MosaicGrid.GridItemType.SMALL)
        }
        mosaicGrid.clearEmptySpaces()
        isGridValid = true
    }

    private fun cellSize(): Int {
        // Integer division drops up to two pixels, e.g. 1000 px wide gives 333 px cells.
        return (width - paddingLeft - paddingRight) / maxColumns
    }

    private fun contentHeight(): Int {
        return if (mosaicGrid.getTotalItems() == 0) 0 else mosaicGrid.getTotalRows() * cellSize()
    }

    // while the recycler wraps its content (e.g. inside a scroll view) all of it is visible
    private fun visibleHeight(): Int {
        // With no height limit the whole content is visible, so maxOffset is 0 and the grid never
        // scrolls itself.
        return if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            contentHeight()
        } else {
            height - paddingTop - paddingBottom
        }
    }

    private fun maxOffset(): Int {
        return (contentHeight() - visibleHeight()).coerceAtLeast(0)
    }

    // the item's frame in the recycler, the scroll offset applied
    private fun itemFrame(item: MosaicGrid.MosaicItem): Rect {
        val availableWidth = width - paddingLeft - paddingRight
        val cell = cellSize()
        // Column edges are cut from the full width, not from cellSize. They land at 0, 333, 666
        // and 1000 for 1000 px, so the last column takes the leftover pixel, while rows use the
        // rounded cell height.
        val left = paddingLeft + item.position.x * availableWidth / maxColumns
        val right = paddingLeft + (item.position.x + item.size.width) * availableWidth / maxColumns
        val top = paddingTop + item.position.y * cell - verticalOffset
        val bottom = top + item.size.height * cell
        return Rect(left, top, right, bottom)
    }

    // lays out the items that are (partly) visible and recycles the others
    private fun fill(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Scrapping first lets getViewForPosition reuse views that stay visible. Only views not
        // requested again are left in the scrap.
        detachAndScrapAttachedViews(recycler)

        val visibleTop = paddingTop
        val visibleBottom = paddingTop + visibleHeight()

        // Every item's frame is checked on each fill, so the work grows with the item count, not
        // just the visible ones.
        for (index in 0 until state.itemCount) {
            val item = mosaicGrid.getItem(index) ?: continue
            val frame = itemFrame(item)
            // An item that only touches the band at an edge is skipped, e.g. when its bottom
            // equals paddingTop.
            if (frame.bottom <= visibleTop || frame.top >= visibleBottom) {
                continue
            }

            val view = recycler.getViewForPosition(index)
            addView(view)

            // the item fills its cells
            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
            val insets = Rect()
            calculateItemDecorationsForChild(view, insets)
            // Decoration insets and margins are subtracted so the decorated view with its margins
            // exactly fills the frame. Negative results are raised to 0.
            val childWidth = frame.width() - insets.left - insets.right - layoutParams.leftMargin - layoutParams.rightMargin
            val childHeight = frame.height() - insets.top - insets.bottom - layoutParams.topMargin - layoutParams.bottomMargin
            view.measure(
                View.MeasureSpec.makeMeasureSpec(childWidth.coerceAtLeast(0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(childHeight.coerceAtLeast(0), View.MeasureSpec.EXACTLY)
            )
            layoutDecoratedWithMargins(view, frame.left, frame.top, frame.right, frame.bottom)
        }

        // recycle what is no longer visible
        val scrapList = recycler.scrapList.toList()
        for (holder in scrapList) {
            recycler.recycleView(holder.itemView)
        }
    }

    //endregion
}
