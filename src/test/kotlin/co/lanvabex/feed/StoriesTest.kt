package co.lanvabex.feed

import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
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
        h.b.addPost("trackLike", h.friend.id, h.b.addTrack("Old", "Artist").id).timestamp -= 2 * 24 * 3600 * 1000L
        val stories = h.holder<FeedStoriesViewHolder>(h.start()).itemView.findViewById<RecyclerView>(R.id.storiesRecycler)
        h.holders(stories).first { h.text(it.itemView, R.id.storyUsername) == "friend" }.itemView.performClick()
        h.host.run()

        // the grid holds the friend's posts of the last 24 hours
        val grid = h.host.view<RecyclerView>(R.id.dailyStoriesGridRecycler)
        h.host.until { (grid.adapter as FeedStoriesItemGridAdapter?)?.data?.map { it.id }?.toSet() == setOf(liked.id, h.played.id) }
    }
}
