package co.lanvabex.feed

import android.view.View
import co.lanvabex.R
import co.lanvabex.playlists.find
import co.lanvabex.playlists.tap
import co.lanvabex.playlists.top
import co.lanvabex.sequences.feed.view_holders.FeedEmotionTagViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedFeelLikeViewHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn.EmotionRec

@RunWith(RobolectricTestRunner::class)
class EmotionTagsTest {

    @Test
    fun otherTagsTaggingAndFeelLike() { // J13
        val h = Home()
        val b = h.b
        val ola = b.addUser("ola")
        // Two tags on Song. Only the friend's t1 is posted to the feed, so ola's tag is the one
        // listed among other users' tags.
        synchronized(b) { listOf(EmotionRec("t1", h.friend.id, h.song.id, 2), EmotionRec("t2", ola.id, h.song.id, 3)).forEach { b.emotions[it.id] = it } }
        b.addPost("emotionTag", h.friend.id, "t1")
        val feed = h.start()
        // Finds the container by id in the whole window, then the text inside it. It is false
        // while that container is absent.
        fun shownIn(id: Int, text: String) = find(h.host.screen.window.decorView, id = id)?.let { find(it, text) } != null

        h.holder<FeedEmotionTagViewHolder>(feed).itemView.performClick()
        h.host.until { shownIn(R.id.otherUserTagsRecycler, "ola feels Pumped") }
        h.host.top<View>(R.id.postAction).performClick()
        h.host.run().tap("Happy", inDialog = true)
        // Tagging stores a backend emotion for me on Song. The check keys on emotion id 1, which
        // is the one the "Happy" tap is expected to store.
        h.host.until { synchronized(b) { b.emotions.values.any { it.userId == h.me.id && it.trackId == h.song.id && it.emotionId == 1 } } }

        h.host.top<View>(R.id.itemCloseButton).performClick()
        h.host.run()
        h.holder<FeedFeelLikeViewHolder>(feed).itemView.performClick()
        h.host.run().tap("Pumped", inDialog = true)
        // The feel-like pick leads to a playlist holding Song, the track tagged above.
        h.host.until { shownIn(R.id.playlistTracksRecycler, "Song") }
    }
}
