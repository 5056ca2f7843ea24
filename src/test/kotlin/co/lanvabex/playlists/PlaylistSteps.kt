package co.lanvabex.playlists

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.AppHost
import co.lanvabex.R
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The topmost shown view under [root] (the screen, or the latest dialog) that shows [text] or has [id], or null. */
internal fun find(root: View, text: String? = null, id: Int = 0): View? = when {
    // Hidden subtrees are skipped, so only what is shown can match.
    !root.isShown -> null
    // Children are searched last to first, so the one drawn on top wins. A group matches only by
    // id, and only if no child matched.
    root is ViewGroup -> (root.childCount - 1 downTo 0).firstNotNullOfOrNull { find(root.getChildAt(it), text, id) }
        ?: root.takeIf { id != 0 && it.id == id }
    (text != null && root is TextView && root.text.toString() == text) || (id != 0 && root.id == id) -> root
    else -> null
}

/** No dialog is up (the app's loader is gone: its answer is in). */
internal fun AppHost.settled() = ShadowDialog.getShownDialogs().none { it.isShowing }

/** A shown dialog shows [text]. */
internal fun dialogShows(text: String) = ShadowDialog.getShownDialogs().any { it.isShowing && find(it.window!!.decorView, text) != null }

internal fun AppHost.shows(text: String) = find(screen.window.decorView, text) != null

/**
 * Throws IllegalStateException if nothing shown has [id]. The cast is unchecked, so a wrong T
 * fails where the view is used.
 */
internal fun <T : View> AppHost.top(id: Int): T = @Suppress("UNCHECKED_CAST") (checkNotNull(find(screen.window.decorView, id = id)) as T)

/** Taps what shows [text] (under [root], or on the topmost dialog showing it when [inDialog]), as a finger on it: its clickable row. */
internal fun AppHost.tap(text: String, inDialog: Boolean = false, root: View = screen.window.decorView): AppHost {
    val roots = if (inDialog) ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView } else listOf(root)
    // Dialogs are searched newest first. A miss reports the screen's texts.
    var v: View = checkNotNull(roots.asReversed().firstNotNullOfOrNull { find(it, text) }) { "no \"$text\" on ${AppHost.texts(screen)}" }
    // Climbs to the nearest clickable ancestor and fails once it passes the top with none.
    while (!v.isClickable) v = v.parent as View
    v.performClick()
    return run()
}

/** On the search screen: searches [query] and taps the "+" of the track result [title]. */
internal fun AppHost.addFromSearch(query: String, title: String): AppHost {
    val results = top<RecyclerView>(R.id.searchResultsRecycler)
    top<SearchView>(R.id.searchField).setQuery(query, false)
    until { find(results, title) != null }
    // Taps the "+" inside the matching result's own row, not the first "+" in the list.
    results.findContainingItemView(find(results, title)!!)!!.findViewById<View>(R.id.addToPlaylistButton).performClick()
    return run()
}

private fun AppHost.touch(list: RecyclerView, action: Int, x: Float, y: Float, wait: Long = 50) {
    val t = SystemClock.uptimeMillis()
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    // A touch helper moves the row while the list draws, so the list is drawn to an off-screen
    // bitmap after each event.
    fun draw() = list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)))
    draw()
    // Each event gets [wait] ms, 50 by default, for animations and callbacks.
    run(Duration.ofMillis(wait))
    draw()
}

/** Swipes row [position] of [list] to the left as a finger does and taps the button it uncovers (delete/unfollow). */
internal fun AppHost.swipeAndTapButton(list: RecyclerView, position: Int): AppHost {
    run()
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    val y = (row.top + row.bottom) / 2f
    // Starts 10 px in from the right edge and moves 25 px per step, 250 px in all.
    touch(list, MotionEvent.ACTION_DOWN, row.right - 10f, y)
    for (x in 1..10) touch(list, MotionEvent.ACTION_MOVE, row.right - 10f - x * 25, y)
    // Lets go at 260 px in and waits a second for the row to settle open.
    touch(list, MotionEvent.ACTION_UP, row.right - 260f, y, 1000)
    // Taps 20 px in from the right edge, where the uncovered button sits.
    touch(list, MotionEvent.ACTION_DOWN, row.right - 20f, y)
    touch(list, MotionEvent.ACTION_UP, row.right - 20f, y)
    return this
}

/** Long-presses row [from] of [list] and drags it past row [to] as a finger does, then lets it go (reorder). */
internal fun AppHost.drag(list: RecyclerView, from: Int, to: Int): AppHost {
    run()
    val row = list.findViewHolderForAdapterPosition(from)!!.itemView
    val x = row.width / 2f
    val y = (row.top + row.bottom) / 2f
    // Moves 1.2 row heights per row, so the row goes past [to]. From 0 to 2 with 100 px rows, that
    // is 240 px.
    val dy = (to - from) * row.height * 1.2f
    // Held for 800 ms before moving, so the press counts as a long press and starts the drag.
    touch(list, MotionEvent.ACTION_DOWN, x, y, 800)
    for (i in 1..10) touch(list, MotionEvent.ACTION_MOVE, x, y + dy * i / 10)
    // Waits a second after letting go for the drop to settle.
    touch(list, MotionEvent.ACTION_UP, x, y + dy, 1000)
    return this
}
