package co.lanvabex.feed

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import co.lanvabex.R
import co.lanvabex.playlists.find
import co.lanvabex.playlists.tap
import co.lanvabex.sequences.feed.view_holders.FeedPanelMusicViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedPlaylistViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedTopTracksViewHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.obj

@RunWith(RobolectricTestRunner::class)
class ItemDetailTest {

    @Test
    fun detailPagesFollowShareGenerateAndRecordPanelClicks() { // J10
        val h = Home()
        val b = h.b
        val mix = b.addPlaylist(h.friend.id, "Mix", listOf(h.song.id))
        val post = synchronized(b) { b.posts.values.first { it.dataId == mix.id } }
        val panel = b.addPost("panelContentMusic", data = obj("title" to "News", "type" to "track", "typeContentId" to h.song.id))
        val feed = h.start()

        val detail = h.host.view<ViewGroup>(R.id.appCommentsViewsContainer)
        fun shows(text: String) = find(detail, text) != null
        h.holder<FeedPlaylistViewHolder>(feed).itemView.performClick()
        h.host.until { shows("Mix") && shows("Song") && shows("Get") }
        detail.findViewById<View>(R.id.postAction).performClick()
        h.host.until { !shows("Get") && synchronized(b) { h.me.id in mix.followers } }
        detail.findViewById<View>(R.id.postActionShare).performClick()
        h.host.run().tap("Share", inDialog = true)
        h.host.until { synchronized(b) { b.shares.values.any { it.type == "post" && it.dataId == post.id } } }

        detail.findViewById<View>(R.id.itemCloseButton).performClick()
        h.host.run()
        h.holder<FeedTopTracksViewHolder>(feed).itemView.performClick()
        h.host.run()
        detail.findViewById<View>(R.id.generatePlaylistButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialogInput).setText("Tops")
        h.host.run().tap("Create", inDialog = true)
        h.host.until { synchronized(b) { b.playlists.values.any { it.ownerId == h.me.id && it.title == "Tops" && it.entries.isNotEmpty() } } }

        detail.findViewById<View>(R.id.itemCloseButton).performClick()
        h.host.run()
        h.holder<FeedPanelMusicViewHolder>(feed).itemView.performClick()
        h.host.until { synchronized(b) { h.me.id in b.panels.getValue(panel.dataId!!).clicks } }
    }
}
