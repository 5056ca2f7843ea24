package co.lanvabex.feed

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.playlists.tap
import co.lanvabex.playlists.top
import co.lanvabex.sequences.feed.view_holders.FeedPlayedTrackViewHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    @Test
    fun commentsSheetPagesSendsAndReports() { // J12
        val h = Home()
        synchronized(h.b) { for (i in 1..21) h.b.comments += BackendStandIn.CommentRec("c$i", h.played.id, h.friend.id, "hi $i") }
        h.holder<FeedPlayedTrackViewHolder>(h.start()).itemView.performClick()
        h.host.run()
        h.host.top<View>(R.id.postActionComment).performClick()
        val list = h.host.view<RecyclerView>(R.id.messageRecycler)
        fun first(): View {
            // The list may have scrolled to a new comment, so each call scrolls back to the top
            // and waits for row 0 to be bound.
            h.host.until { list.scrollToPosition(0); list.findViewHolderForAdapterPosition(0) != null }
            return list.findViewHolderForAdapterPosition(0)!!.itemView
        }
        // 21 rows at first: a page of 20 comments under the load-more row. After the older page
        // loads, the same 21 rows are all comments.
        h.host.until { h.text(h.host.screen.window.decorView, R.id.commentsTitle) == "21 comments" && list.adapter!!.itemCount == 21 }

        first().performClick() // the load-more row: the older page comes before
        h.host.until { list.adapter!!.itemCount == 21 && h.text(first(), R.id.messageBody) == "hi 1" }
        fun sent() = synchronized(h.b) { h.b.comments.filter { it.userId == h.me.id }.map { it.body } }
        val send = h.host.view<View>(R.id.messageActionPost)
        // A tap with the field empty must send nothing. The check below expects exactly one
        // comment from me, and it expects " nice " trimmed.
        send.performClick()
        h.host.view<EditText>(R.id.messageField).setText(" nice ")
        send.performClick()
        val last = { list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)?.let { h.text(it.itemView, R.id.messageBody) } }
        h.host.until { sent() == listOf("nice") && h.text(h.host.screen.window.decorView, R.id.commentsTitle) == "22 comments" && last() == "nice" }
        check(h.host.top<TextView>(R.id.postCommentCount).text.toString() == "22") // the answer (it scrolled to the comment) adds no second count

        first().findViewById<View>(R.id.moreOptionsButton).performClick()
        h.host.run().tap("Report comment", inDialog = true)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialogInput).setText("rude")
        h.host.tap("Report", inDialog = true)
        // The top row after the older page loaded is "hi 1", so the report targets c1.
        h.host.until { synchronized(h.b) { h.b.reports.map { it.targetId to it.dataType } } == listOf("c1" to "postComment") }
    }
}
