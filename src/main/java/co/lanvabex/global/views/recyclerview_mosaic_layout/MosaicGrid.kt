/*
 * Packs typed tiles into a fixed-width grid of rows for a mosaic layout, then grows tiles to fill
 * leftover gaps. Each row is an IntArray of maxColumns cells. A cell holds the 1-based index of
 * the item covering it, or 0 when empty, and items keeps one MosaicItem per tile in index order,
 * so item N sits at list slot N-1. addItem places each tile at the first row-major spot where its
 * footprint fits, adding rows as needed. clearEmptySpaces drops all-empty rows, moves single-cell
 * items into trapped holes and stretches items into free neighbouring strips, and
 * clearDeltaStretched undoes that growth from the saved snapshots.
 */
package co.lanvabex.global.views.recyclerview_mosaic_layout

import android.graphics.Rect

/**
 * maxColumns is the length of every row array the grid adds.
 */
class MosaicGrid(maxColumns: Int = 0) {

    /**
     * position is the top-left cell (x column, y row) and size is width in columns by height in
     * rows; addItem sets both from the type, and clearEmptySpaces and clearTrappedSpaces later
     * overwrite them as items stretch or move.
     */
    data class MosaicItem(var position: ItemPosition = ItemPosition(-1, -1),
                          var size: ItemSize = ItemSize(0, 0),
                          var itemIndex: Int = 0,
                          var wasPositioned: Boolean = false,
                          var type: GridItemType = GridItemType.SMALL)

    /**
     * rows and cols give each type's base footprint, so STRETCHED spans 2 rows by 3 columns and
     * HEADER one row of 3.
     */
    enum class GridItemType(var rows: Int, var cols: Int) {
        SMALL(1, 1),
        BIG(2, 2),
        HUGE(3, 3),
        STRETCHED(2, 3),
        HEADER(1, 3)
    }

    data class ItemSize(var width: Int, var height: Int)
    data class ItemPosition(var x: Int, var y: Int) {
        /**
         * Equal when both coordinates match; null gives false, and a non-null object of another
         * type is handed to that object's own equals.
         */
        override fun equals(other: Any?): Boolean {
            return if (other != null && other is ItemPosition) {
                other.x == x && other.y == y
            } else {
                other == this
            }
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }
    }
    data class MoveDirection(val x: Int, val y: Int)

    val maxColumns = maxColumns
    /**
     * Rows from top to bottom, each holding item indices or 0 for an empty cell.
     */
    private val grid = arrayListOf<IntArray>()
    private val items = arrayListOf<MosaicItem>()
    /**
     * Snapshots of items as they were before their first stretch, emptied again by
     * clearDeltaStretched.
     */
    private val preStretchedItems = arrayListOf<MosaicItem>()
    /**
     * Neighbours are tried right, down, left, then up, both when probing a hole and when
     * stretching, so an item grows rightward before it grows downward.
     */
    private val lookupDirections = listOf(MoveDirection(1, 0), MoveDirection(0, 1),
            MoveDirection(-1, 0), MoveDirection(0, -1))


    /**
     * Keeps only the first snapshot per itemIndex, so repeated stretches still remember the
     * original position; the size is rebuilt from type rather than copied from item.size.
     */
    private fun backupStretchedItem(item: MosaicItem) {
        val previousStretchedItem = preStretchedItems.find { it.itemIndex == item.itemIndex }
        if (previousStretchedItem == null) {
            val stretchedItem = MosaicItem(ItemPosition(item.position.x, item.position.y),
                    ItemSize(item.type.cols, item.type.rows), item.itemIndex, true, item.type)
            preStretchedItems.add(stretchedItem)
        }
    }

    // moves the first 1x1 item into an empty cell whose neighbour is wider than one cell
    private fun clearTrappedSpaces() {
        // Neighbours of each empty cell are checked in lookupDirections order: an empty neighbour
        // ends the check for that cell, and so does a vertical neighbour measured one column wide
        // or a horizontal neighbour measured one row tall.
        for (y in 0 until grid.size) {
            for (x in 0 until grid[y].size) {
                if (grid[y][x] == 0) {
                    for (direction in lookupDirections) {
                        if (!grid.isEmpty() && direction.y + y < grid.size && direction.x + x < maxColumns &&
                                direction.y + y >= 0 && direction.x + x >= 0) {
                            if (grid[y + direction.y][x + direction.x] == 0) {
                                break
                            }
                            // getItemSize counts only direct neighbours sharing the index, so this
                            // measure is at most 3 on each axis.
                            val size = getItemSize(ItemPosition(x + direction.x, y + direction.y))
                            if ((direction.x == 0 && direction.y != 0 && size.width == 1) ||
                                (direction.y == 0 && direction.x != 0 && size.height == 1)) {
                                break
                            }
                            // Takes the earliest 1x1 item in list order, frees its old cell and
                            // writes its index into the hole; items already grown by stretching
                            // are no longer 1x1 and are skipped.
                            for (item in items) {
                                if (item.size.width == 1 && item.size.height == 1) {
                                    grid[item.position.y][item.position.x] = 0
                                    item.position = ItemPosition(x, y)
                                    grid[y][x] = item.itemIndex
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prints each row as comma-separated indices, then a separator line, to standard output.
     */
    private fun debugPrintGrid() {
        for (j in 0 until grid.size) {
            var line = ""
            for (i in 0 until grid[j].size) {
                line += "${grid[j][i]},"
            }
            println(line)
        }
        println("---------------")
    }

    /**
     * Scans row-major from position, using position.x only in the first row, and returns the first
     * empty cell where tryMatchPiece finds the whole footprint free. If too few rows remain or
     * nothing fits, it appends an empty row and retries. Example with 3 columns and grid [1,0,0]:
     * BIG fails at x=1 and x=2 for lack of a second row, a row is added, and the retry returns
     * (1,0).
     */
    private fun findNextFreeCell(position: ItemPosition, type: GridItemType): ItemPosition {
        var biggestFreeCellY = 0
        if (grid.size - position.y >= type.rows) {
            var startX = position.x
            for (j in position.y until grid.size) {
                for (i in startX until grid[j].size) {
                    if (grid[j][i] == 0) {
                        if (j <= biggestFreeCellY) {
                            biggestFreeCellY = j
                        }
                        val itemPosition = ItemPosition(i, j)
                        if (tryMatchPiece(type, grid, itemPosition)) {
                            return itemPosition
                        }
                    }
                }
                startX = 0
            }
        }

        // Each retry adds one row, so the grid grows until the piece fits.
        grid.add(IntArray(maxColumns))
        return findNextFreeCell(ItemPosition(0, biggestFreeCellY), type)
    }

    private fun getEmptySpaces(): List<ItemPosition> {
        val result = mutableListOf<ItemPosition>()
        for (y in 0 until grid.size) {
            for (x in 0 until grid[y].size) {
                if (grid[y][x] == 0) {
                    result.add(ItemPosition(x, y))
                }
            }
        }
        return result
    }

    /**
     * Starts at 1x1 and adds one to height for each vertical neighbour, and one to width for each
     * horizontal neighbour, holding the same value as this cell. Read at the middle cell of a
     * 3-wide item this gives width 3; read at an edge cell it gives width 2.
     */
    private fun getItemSize(position: ItemPosition): ItemSize {
        val result = ItemSize(1, 1)
        val x = position.x
        val y = position.y
        lookupDirections.forEach {
            if (!grid.isEmpty() && it.y + y < grid.size && it.x + x < maxColumns &&
                    it.y + y >= 0 && it.x + x >= 0) {
                if (grid[y + it.y][x + it.x] == grid[y][x]) {
                    if (it.x == 0 && it.y != 0) {
                        result.height++
                    } else if (it.y == 0 && it.x != 0) {
                        result.width++
                    }
                }
            }
        }

        return result
    }

    /**
     * Fails if the footprint passes the last row or the row's length, or if any covered cell is
     * nonzero; the row-length test reads only the starting row, since all rows share maxColumns.
     */
    private fun tryMatchPiece(type: GridItemType, grid: ArrayList<IntArray>, fromPosition: ItemPosition): Boolean {
        val w = type.cols
        val h = type.rows

        // if we overrun the row count
        if (fromPosition.y + h > grid.size) {
            return false
        }

        // if we overrun row length
        if (fromPosition.x + w > grid[fromPosition.y].size) {
            return false
        }

        for (j in fromPosition.y until fromPosition.y + h) {
            for (i in fromPosition.x until fromPosition.x + w) {
                if (grid[j][i] > 0) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Creates the first row lazily, then writes the new index into every cell of the footprint
     * found.
     */
    fun addItem(type: GridItemType) {

        if (grid.isEmpty()) {
            grid.add(IntArray(maxColumns))
        }

        val nextFreeCell = findNextFreeCell(ItemPosition(0, 0), type)
        // items.size + 1 starts indices at 1, so no item collides with the empty marker 0.
        val index = items.size + 1

        for (j in nextFreeCell.y until nextFreeCell.y + type.rows) {
            for (i in nextFreeCell.x until nextFreeCell.x + type.cols) {
                grid[j][i] = index
            }
        }

        items.add(MosaicItem(nextFreeCell, ItemSize(type.cols, type.rows), index, true, type))
    }

    /**
     * Puts each snapshot back into items at slot itemIndex - 1, then zeroes the cells the
     * stretched item covered outside its original rectangle.
     */
    fun clearDeltaStretched() {
        for (stretchedItem in preStretchedItems) {
            val previousItem = items[stretchedItem.itemIndex - 1]
            items[stretchedItem.itemIndex - 1] = stretchedItem

            for (y in previousItem.position.y until previousItem.position.y + previousItem.size.height) {
                for (x in previousItem.position.x until previousItem.position.x + previousItem.size.width) {
                    if (y < stretchedItem.position.y || y >= stretchedItem.position.y + stretchedItem.size.height ||
                            x < stretchedItem.position.x || x >= stretchedItem.position.x + stretchedItem.size.width) {
                        grid[y][x] = 0
                    }
                }
            }
        }
        // second pass, restore the original item cells
        for (item in preStretchedItems) {
            val position = item.position
            val index = item.itemIndex
            for (j in position.y until position.y + item.type.rows) {
                for (i in position.x until position.x + item.type.cols) {
                    grid[j][i] = index
                }
            }
        }
        preStretchedItems.clear()
    }

    /**
     * Drops rows with no occupied cell, then repeats rounds until getEmptySpaces finds no 0 cell;
     * each round moves 1x1 items into trapped holes, then tries to grow every item by one strip
     * per direction.
     */
    fun clearEmptySpaces() {
        val removeList = arrayListOf<Int>()

        for (j in 0 until grid.size) {
            if (!grid[j].any { it != 0 }) {
                removeList.add(j)
            }
        }

        // Removing from the highest index down keeps the indices still to be removed valid.
        for (item in removeList.sortedDescending()) {
            grid.removeAt(item)
        }

        // map out all the free spaces and try to fill them (by stretching adjacent items)
        while (getEmptySpaces().isNotEmpty()) {
            clearTrappedSpaces()

            for (item in items) {
                var startingRect = Rect(item.position.x, item.position.y,
                        item.position.x + item.size.width,
                        item.position.y + item.size.height)

                for (direction in lookupDirections) {
                    // For right or down, the strip starts past the item's far edge, hence the
                    // width-1 or height-1 offset; for left and up, the negative step lands before
                    // the near edge.
                    val offsetX = if (direction.y == 0 && direction.x > 0) {
                        startingRect.width() - 1
                    } else {
                        0
                    }

                    val offsetY = if (direction.x == 0 && direction.y > 0) {
                        startingRect.height() - 1
                    } else {
                        0
                    }

                    // testRect is the one-cell-thick strip along the item's side. Example: an item
                    // at (0,0), two wide and one tall, probed downward gives offsetY 0 and cells
                    // (0,1) and (1,1). Probed rightward, offsetX is 1 and the strip starts at
                    // column 2.
                    val testRect = Rect(startingRect.left + offsetX + direction.x,
                            startingRect.top + offsetY + direction.y,
                            startingRect.left + offsetX + direction.x + (if (direction.x == 0) startingRect.width() else 1),
                            startingRect.top + offsetY + direction.y + (if (direction.x == 0) 1 else startingRect.height()))

                    // arrays can't have '-1' negative indices
                    if (!grid.isEmpty() && testRect.top + testRect.height() <= grid.size &&
                            testRect.left + testRect.width() <= maxColumns && testRect.left >= 0) {
                        // A strip above row 0 is skipped here, because the earlier test covers
                        // only the bottom, right and left edges.
                        if (testRect.top < 0) {
                            continue
                        }

                        var freeSpace = true
                        for (y in testRect.top until testRect.top + testRect.height()) {
                            for (x in testRect.left until testRect.left + testRect.width()) {
                                if (grid[y][x] > 0) {
                                    freeSpace = false
                                    break
                                }
                            }
                            if (!freeSpace) {
                                break
                            }
                        }
                        if (freeSpace) {
                            // Snapshot before the first growth, so clearDeltaStretched can restore
                            // it.
                            backupStretchedItem(item)
                            item.size = ItemSize(
                                    item.size.width + Math.abs(direction.x),
                                    item.size.height + Math.abs(direction.y)
                            )

                            // Growing left or up moves the top-left corner by the negative step;
                            // growing right or down keeps it in place.
                            item.position = ItemPosition(
                                    item.position.x + if (direction.x < 0) direction.x else 0,
                                    item.position.y + if (direction.y < 0) direction.y else 0
                            )

                            for (y in testRect.top until testRect.top + testRect.height()) {
                                for (x in testRect.left until testRect.left + testRect.width()) {
                                    grid[y][x] = item.itemIndex
                                }
                            }

                            // Rebuilt so the later directions in this pass probe from the grown
                            // rectangle.
                            startingRect = Rect(item.position.x, item.position.y,
                                    item.position.x + item.size.width,
                                    item.position.y + item.size.height)
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties rows and items; preStretchedItems is not touched.
     */
    fun clearGrid() {
        grid.clear()
        items.clear()
    }

    /**
     * index is the 0-based list slot, one less than itemIndex; any index out of range gives null.
     */
    fun getItem(index: Int): MosaicItem? {
        if (index in 0..(items.size - 1)) {
            return items[index]
        }
        return null
    }

    fun getTotalItems(): Int {
        return items.size
    }

    fun getTotalRows(): Int {
        // Bottom edge of the lowest item, at least 1; with no items maxOrNull is null and the
        // result is 1.
        return Math.max(1, items.map {it.position.y + it.size.height }.maxOrNull() ?: 1)
    }
}
