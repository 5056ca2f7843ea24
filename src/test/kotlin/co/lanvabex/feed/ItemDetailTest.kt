package co.lanvabex.feed

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.player.playing
import co.lanvabex.playlists.find
import co.lanvabex.playlists.tap
import co.lanvabex.sequences.feed.view_holders.FeedChartViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedJust4MeViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedLikedTrackViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedPanelAdViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedPanelMusicViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedPlayedTrackViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedPlaylistViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedTopTracksViewHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.BackendStandIn
import standin.obj

@RunWith(RobolectricTestRunner::class)
class ItemDetailTest {

    @Test
    fun detailPagesFollowShareGenerateAndRecordPanelClicks() { // J10
        val h = Home()
        val b = h.b
        val mix = b.addPlaylist(h.friend.id, "Mix", listOf(h.song.id))
        // The feed post that shows mix, found by its data id.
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
        // The share is recorded against the post's id, not the playlist's.
        h.host.until { synchronized(b) { b.shares.values.any { it.type == "post" && it.dataId == post.id } } }

        detail.findViewById<View>(R.id.itemCloseButton).performClick()
        h.host.run()
        h.holder<FeedTopTracksViewHolder>(feed).itemView.performClick()
        h.host.run()
        detail.findViewById<View>(R.id.generatePlaylistButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialogInput).setText("Tops")
        h.host.run().tap("Create", inDialog = true)
        // The generated playlist must be mine, titled as typed, and not empty.
        h.host.until { synchronized(b) { b.playlists.values.any { it.ownerId == h.me.id && it.title == "Tops" && it.entries.isNotEmpty() } } }

        detail.findViewById<View>(R.id.itemCloseButton).performClick()
        h.host.run()
        h.holder<FeedPanelMusicViewHolder>(feed).itemView.performClick()
        // A panel click is stored on the panel record keyed by the post's data id.
        h.host.until { synchronized(b) { h.me.id in b.panels.getValue(panel.dataId!!).clicks } }
    }

    @Test
    fun trackPagesShowRelatedTracksAndPlay() { // J10
        val h = Home()
        val b = h.b
        // Liked by friend, so it counts among the friend's liked tracks.
        val hit = b.addTrack("Hit", "Band").also { synchronized(b) { it.likes += h.friend.id } }
        b.addPost("trackLike", null, hit.id)
        b.addPost("chart", null, b.addPlaylist(h.friend.id, "Charts", listOf(b.addTrack("B-side", "Band").id)).id)
        val feed = h.start()

        val detail = h.host.view<ViewGroup>(R.id.appCommentsViewsContainer)
        // Opens a row's detail page, waits for both texts, taps play, waits for the track, then
        // closes the page. Chart pages play from playButton instead of postAction.
        fun open(row: RecyclerView.ViewHolder, shown: String, plays: String, play: Int = R.id.postAction) {
            row.itemView.performClick()
            h.host.until { find(detail, shown) != null && find(detail, plays) != null }
            detail.findViewById<View>(play).performClick()
            h.host.until { h.host.playing(plays) }
            detail.findViewById<View>(R.id.itemCloseButton).performClick()
            h.host.run()
        }
        // The Just 4 Me page lists Hit and plays it.
        open(h.holder<FeedJust4MeViewHolder>(feed), "Just 4 Me", "Hit")
        open(h.holder<FeedPlayedTrackViewHolder>(feed), "Hit", "Song") // related by user: friend's liked tracks
        open(h.holder<FeedLikedTrackViewHolder>(feed), "B-side", "Hit") // related by artist
        open(h.holder<FeedChartViewHolder>(feed), "Charts", "B-side", R.id.playButton)
        // The share button on this row opens a dialog that also offers shuffle play.
        h.holder<FeedJust4MeViewHolder>(feed).itemView.findViewById<View>(R.id.postActionShare).performClick()
        h.host.run().tap("Shuffle play", inDialog = true)
        h.host.until { MusicPlayerManager.instance.currentPlayerState.value?.isShuffled == true && MusicPlayerManager.instance.nowPlayingPlaylist.value?.title == "Just 4 Me" }
    }

    @Test
    fun panelPagesAndAdClicks() { // J10: panel music article / playlist pages and plays; ads open their links
        val h = Home()
        val b = h.b
        val mix = b.addPlaylist(h.friend.id, "Mix", listOf(b.addTrack("Tune", "Band").id))
        // A playlist panel carries its playlist nested under "data", with id and title.
        val list = b.addPost("panelContentMusic", data = obj("title" to "List", "type" to "playlist", "data" to obj("id" to mix.id, "title" to "Mix")))
        val read = b.addPost("panelContentMusic", data = obj("title" to "Read", "type" to "track", "typeContentId" to h.song.id, "article" to "All about Song", "forcedProvider" to 3))
        val away = b.addPost("panelContentAd", data = obj("actionUrl" to "https://ads.example/a"))
        val inApp = b.addPost("panelContentAd", data = obj("actionUrl" to "mugoNav://alerts"))
        val feed = h.start()

        val detail = h.host.view<ViewGroup>(R.id.appCommentsViewsContainer)
        // The row's own action button plays without opening the detail page.
        h.holder<FeedPanelMusicViewHolder>(feed, list).postActionButton!!.performClick()
        h.host.until { h.host.playing("Tune") }
        // The holder is fetched again because the feed may have rebound its rows since.
        h.holder<FeedPanelMusicViewHolder>(feed, list).itemView.performClick()
        h.host.until { find(detail, "Mix") != null && find(detail, "Tune") != null }
        detail.findViewById<View>(R.id.itemCloseButton).performClick()
        h.host.run()
        h.holder<FeedPanelMusicViewHolder>(feed, read).itemView.performClick()
        h.host.until { find(detail, "All about Song") != null }
        detail.findViewById<View>(R.id.postAction).performClick()
        h.host.until { h.host.playing("Song") }
        detail.findViewById<View>(R.id.itemCloseButton).performClick()
        h.host.run()

        fun clicked(ad: BackendStandIn.PostRec) = synchronized(b) { h.me.id in b.panels.getValue(ad.dataId!!).clicks }
        h.holder<FeedPanelAdViewHolder>(feed, away).itemView.performClick()
        // An outside link is offered to the system as an intent and leaves the app's screens
        // alone.
        h.host.until { clicked(away) && h.host.offered.any { it.dataString == "https://ads.example/a" } }
        h.holder<FeedPanelAdViewHolder>(feed, inApp).itemView.performClick()
        // The in-app scheme navigates within the app, to the alerts screen.
        h.host.until { clicked(inApp) && find(detail, h.host.screen.getString(R.string.alerts_nav_title)) != null }
    }
}
