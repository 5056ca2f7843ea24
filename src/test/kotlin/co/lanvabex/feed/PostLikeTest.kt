package co.lanvabex.feed

import android.view.View
import android.view.ViewGroup
import co.lanvabex.R
import co.lanvabex.sequences.feed.view_holders.FeedPlayedTrackViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PostLikeTest {

    @Test
    fun likeAndUnlikeAPost() { // J11
        val h = Home()
        h.holder<FeedPlayedTrackViewHolder>(h.start()).itemView.performClick()
        h.host.run()
        val detail = h.host.view<ViewGroup>(R.id.appCommentsViewsContainer)
        val like = detail.findViewById<View>(R.id.postActionLikeUnlike)
        fun likes() = synchronized(h.b) { h.b.posts.getValue(h.played.id).likes.toSet() }

        like.performClick()
        // One like shows as "1".
        h.host.until { h.text(detail, R.id.postLikeCount) == "1" }
        assertEquals(setOf(h.me.id), likes())

        // A second passes before the second tap, which toggles the like off.
        h.host.run(Duration.ofSeconds(1))
        like.performClick()
        // With no likes the count text is empty, not "0".
        h.host.until { h.text(detail, R.id.postLikeCount) == "" }
        assertTrue(likes().isEmpty())
    }
}
