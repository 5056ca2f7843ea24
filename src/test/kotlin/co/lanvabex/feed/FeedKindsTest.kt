package co.lanvabex.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.models.Playlist
import co.lanvabex.sequences.feed.view_holders.BaseFeedItemViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedStoriesViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn
import standin.loopbackServer
import standin.obj
import standin.reply
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedKindsTest {

    @Test
    fun feedShowsEachKindRefreshesAndRecoversFromNetworkError() { // J9
        val h = Home()
        val b = h.b
        val playlist = b.addPlaylist(h.friend.id, "Mix", listOf(h.song.id))
        b.addTrack("Other", "Band").also { b.addPost("trackLike", h.friend.id, it.id) }
        b.addPost("chart", null, playlist.id)
        // A cover URL on the chart playlist is what sets this chart apart from the plain one
        // above.
        b.addPost("chart", null, b.addPlaylist(h.friend.id, "Top 10", listOf(h.song.id)).also { it.coverUrl = h.song.artworkUrl }.id)
        BackendStandIn.EmotionRec("tag-1", h.friend.id, h.song.id, 2).also { synchronized(b) { b.emotions[it.id] = it } }
        b.addPost("emotionTag", h.friend.id, "tag-1")
        b.addPost("panelContentMusic", data = obj("title" to "News", "type" to "track", "typeContentId" to h.song.id))
        b.addPost("panelContentAd", data = obj("title" to "Ad", "actionUrl" to "https://ads.example"))
        // A user nobody follows, for the discover-users row.
        b.addUser("stranger")
        val feed = h.start()

        // Only the set of row kinds is compared, not their order or how often each shows.
        assertEquals(setOf("FeedStoriesViewHolder", "FeedPlayedTrackViewHolder", "FeedLikedTrackViewHolder", "FeedPlaylistViewHolder",
            "FeedChartViewHolder", "FeedChartWithCoverViewHolder", "FeedEmotionTagViewHolder", "FeedPanelMusicViewHolder", "FeedPanelAdViewHolder",
            "FeedDiscoverUsersViewHolder", "FeedFeelLikeViewHolder", "FeedTopTracksViewHolder", "FeedJust4MeViewHolder",
            "FeedAroundMePermissionViewHolder"), h.scrollThrough(feed).map { it.javaClass.simpleName }.toSet())

        // pull-to-refresh generates the feed again: a post made since shows
        val fresh = b.addPlaylist(h.friend.id, "Fresh Mix")
        // The row count before the refresh. The fresh post must add to it.
        val count = feed.adapter!!.itemCount
        feed.scrollToPosition(0)
        // A pull is only taken with the list at its top, so the scroll gets time to settle first.
        h.host.run(Duration.ofSeconds(3))
        h.pullToRefresh()
        // all pages in: a first page still loading when the backend goes down would keep polling GET /feed after the retry
        val showsFresh = { row: RecyclerView.ViewHolder -> ((row as? BaseFeedItemViewHolder)?.feedPost?.generatedData as? Playlist)?.id == fresh.id }
        // The last holder returned matches only if the fresh row was reached. Holders seen before
        // it may be reused.
        h.host.until { h.scrollThrough(feed, showsFresh).lastOrNull()?.let(showsFresh) == true && feed.adapter!!.itemCount > count }

        // backend down (its gateway answers 503 after a network delay): the retry view shows; retry brings the feed back
        val down = URI(b.url).port.also { b.stop() }.let { port -> loopbackServer(port) { Thread.sleep(500); reply(it, 503, obj()) } }
        val error = h.host.view<View>(R.id.networkErrorContainer)
        try {
            feed.scrollToPosition(0)
            h.host.run(Duration.ofSeconds(3))
            h.pullToRefresh()
            h.host.until { error.visibility == View.VISIBLE }
        } finally {
            down.stop(0)
            b.start()
        }
        h.host.view<View>(R.id.retryLoadButton).performClick()
        // The stories row returning means the feed reloaded from its top.
        h.host.until { error.visibility == View.GONE && h.holders(feed).any { it is FeedStoriesViewHolder } }
    }
}
