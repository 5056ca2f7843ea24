package co.lanvabex.feed

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.feed.feed_item_views.FeedStoriesItemGridAdapter
import co.lanvabex.sequences.feed.view_holders.FeedStoriesViewHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoriesTest {

    @Test
    fun storiesRowOpensTheUsersDailyGrid() { // J14
        val h = Home()
        val liked = h.b.addPost("trackLike", h.friend.id, h.song.id)
        val more = (1..21).map { h.b.addPost("trackLike", h.friend.id, h.b.addTrack("Song $it", "Artist").id) }
        // Two days old, so it is outside the 24-hour window and never in the grid.
        h.b.addPost("trackLike", h.friend.id, h.b.addTrack("Old", "Artist").id).timestamp -= 2 * 24 * 3600 * 1000L
        val stories = h.holder<FeedStoriesViewHolder>(h.start()).itemView.findViewById<RecyclerView>(R.id.storiesRecycler)
        h.holders(stories).first { h.text(it.itemView, R.id.storyUsername) == "friend" }.itemView.performClick()
        h.host.run()

        // the grid holds the friend's posts of the last 24 hours: the first page, the rest once the profile is scrolled down
        val grid = h.host.view<RecyclerView>(R.id.dailyStoriesGridRecycler)
        fun shown() = (grid.adapter as FeedStoriesItemGridAdapter?)?.data?.map { it.id }?.toSet()
        // The window holds 23 posts (21 more, liked, played). The first page shows 20 of them.
        h.host.until { shown()?.size == 20 }.run()
        val profile = (AppRoutingManager.instance.getTopScreen() as Fragment).requireView().findViewById<NestedScrollView>(R.id.itemScrollLayout)
        // Scrolling the profile to its bottom loads the remaining 3.
        profile.scrollTo(0, profile.getChildAt(0).height)
        // The exact set: every recent post and not Old.
        h.host.until { shown() == (more + liked + h.played).map { it.id }.toSet() }
    }
}
