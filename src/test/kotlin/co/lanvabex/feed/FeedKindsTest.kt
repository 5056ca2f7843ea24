package co.lanvabex.feed

import co.lanvabex.models.Playlist
import co.lanvabex.sequences.feed.view_holders.BaseFeedItemViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn
import standin.obj
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedKindsTest {

    @Test
    fun feedShowsEachKindAndRefreshes() { // J9
        val h = Home()
        val b = h.b
        val playlist = b.addPlaylist(h.friend.id, "Mix", listOf(h.song.id))
        b.addTrack("Other", "Band").also { b.addPost("trackLike", h.friend.id, it.id) }
        b.addPost("chart", null, playlist.id)
        BackendStandIn.EmotionRec("tag-1", h.friend.id, h.song.id, 2).also { synchronized(b) { b.emotions[it.id] = it } }
        b.addPost("emotionTag", h.friend.id, "tag-1")
        b.addPost("panelContentMusic", data = obj("title" to "News", "type" to "track", "typeContentId" to h.song.id))
        b.addPost("panelContentAd", data = obj("title" to "Ad", "actionUrl" to "https://ads.example"))
        b.addUser("stranger")
        val feed = h.start()

        assertEquals(setOf("FeedStoriesViewHolder", "FeedPlayedTrackViewHolder", "FeedLikedTrackViewHolder", "FeedPlaylistViewHolder",
            "FeedChartViewHolder", "FeedEmotionTagViewHolder", "FeedPanelMusicViewHolder", "FeedPanelAdViewHolder",
            "FeedDiscoverUsersViewHolder", "FeedFeelLikeViewHolder", "FeedTopTracksViewHolder", "FeedJust4MeViewHolder",
            "FeedAroundMePermissionViewHolder"), h.scrollThrough(feed).map { it.javaClass.simpleName }.toSet())

        // pull-to-refresh generates the feed again: a post made since shows
        val fresh = b.addPlaylist(h.friend.id, "Fresh Mix")
        feed.scrollToPosition(0)
        h.host.run(Duration.ofSeconds(3))
        h.pullToRefresh()
        h.host.until { h.scrollThrough(feed).any { ((it as? BaseFeedItemViewHolder)?.feedPost?.generatedData as? Playlist)?.id == fresh.id } }
    }
}
