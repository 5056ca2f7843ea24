package co.lanvabex.feed

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import co.lanvabex.models.User
import co.lanvabex.sequences.feed.view_holders.BaseFeedItemViewHolder
import standin.BackendStandIn
import java.time.Duration

/** A user logged in at HOME who follows "friend", who played "Song"; [start] opens the app at its feed. */
class Home {
    /**
     * Users, track and post are added to the backend before login, so the first feed already holds
     * them.
     */
    val host = AppHost()
    val b = host.backend
    val me = b.addUser("me")
    val friend = b.addUser("friend")
    val song = b.addTrack("Song", "Artist")
    val played = b.addPost("recentlyPlayedTrack", friend.id, song.id)

    init {
        b.follow(me.id, friend.id)
    }

    /** The app's state after login (AppManager, the user document), then the app's start; waits for the feed's rows. */
    fun start(): RecyclerView {
        // The login state is set before launch, so the app starts at HOME and not at a login
        // screen.
        login()
        host.launch()
        val feed = host.view<RecyclerView>(R.id.feedRecycler)
        // Waits for a real feed row, not just any child of the list.
        host.until { holders(feed).any { it is BaseFeedItemViewHolder } }
        return feed
    }

    fun login() {
        AppManager.instance.currentUserId = me.id
        AppManager.instance.currentLoginStage = AppManager.LoginStage.HOME
        DBManager.instance.insertOrUpdateDocument(User(id = me.id, username = me.username))
    }

    /**
     * Only attached children: rows scrolled off screen are not included.
     */
    fun holders(list: RecyclerView) = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }

    /**
     * Scrolls the feed to each row in turn and returns the row holders seen; with [until], it stops at the first row that
     * meets it, the last one returned (holders are reused: one seen earlier may show another row by then).
     */
    fun scrollThrough(feed: RecyclerView, until: (RecyclerView.ViewHolder) -> Boolean = { false }): List<RecyclerView.ViewHolder> {
        val seen = mutableListOf<RecyclerView.ViewHolder>()
        var i = 0
        // itemCount is read again on each pass because more pages arrive while scrolling.
        while (i < feed.adapter!!.itemCount) {
            feed.scrollToPosition(i++)
            host.run(Duration.ofMillis(200))
            for (h in holders(feed)) {
                // The matching holder is appended last, which is what callers read with last().
                if (until(h)) return seen + h
                // Compared by identity, so a reused holder is listed once.
                if (seen.none { it === h }) seen += h
            }
        }
        return seen
    }

    /** The first row holder of type [T] (the one showing [post], if given), scrolled to. */
    inline fun <reified T> holder(feed: RecyclerView, post: BackendStandIn.PostRec? = null): T {
        // With a post given, T must be a BaseFeedItemViewHolder subtype, or the cast throws.
        val shows = { it: RecyclerView.ViewHolder -> it is T && (post == null || (it as BaseFeedItemViewHolder).feedPost?.id == post.id) }
        return scrollThrough(feed, shows).last().also {
            // With no match, the last holder seen is returned and fails this check. An empty feed
            // throws in last() instead.
            check(shows(it)) { "no such row" }
            feed.scrollToPosition(it.layoutPosition)
            host.run()
        } as T
    }

    /**
     * A pull on the feed: the layout takes the drag and shows its spinner; it calls its listener when the spinner's
     * animation ends, which needs drawn frames (none under Robolectric), so that last step is called here.
     */
    fun pullToRefresh() {
        val layout = host.view<SwipeRefreshLayout>(R.id.feedRefreshLayout)
        val down = SystemClock.uptimeMillis()
        // Every event shares the gesture's down time, as one touch sequence must.
        fun touch(action: Int, y: Float) = layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // Ten moves of 60 px take the finger from 10 to 610, a 600 px drag.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, 10f + step * 60f)
        touch(MotionEvent.ACTION_UP, 610f)
        check(layout.isRefreshing) { "the pull was not taken" }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        host.run()
    }

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
}
