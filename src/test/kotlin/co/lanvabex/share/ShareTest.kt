package co.lanvabex.share

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.feed.Home
import androidx.fragment.app.Fragment
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.User
import co.lanvabex.playlists.dialogShows
import co.lanvabex.playlists.find
import co.lanvabex.playlists.shows
import co.lanvabex.playlists.tap
import co.lanvabex.playlists.top
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn
import standin.PushStandIn

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val home = Home()
    private val host = home.host
    private val b = home.b
    private val me = home.me

    private fun detailShows(track: String) = find(host.screen.window.decorView, id = R.id.playlistTracksRecycler)?.let { find(it, track) } != null
    private fun topView() = (AppRoutingManager.instance.getTopScreen() as Fragment).view!!
    private fun topShows(text: String) = find(topView(), text) != null
    /** A link the friend shared with me. */
    private fun share(type: String, dataId: String) = BackendStandIn.ShareRec("s-$type", home.friend.id, type, dataId).also { synchronized(b) { b.shares[it.id] = it } }
    private fun link(share: BackendStandIn.ShareRec) = Intent(Intent.ACTION_VIEW, Uri.parse("lanvabex://${share.id}"))
    private fun open(share: BackendStandIn.ShareRec, shown: () -> Boolean) {
        // This delivers the link to the running activity, unlike host.open, which starts the app
        // with it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(host.screen, link(share))
        opened(share, shown)
    }
    /**
     * Opening counts only once the backend records my view of the share.
     */
    private fun opened(share: BackendStandIn.ShareRec, shown: () -> Boolean) = host.until { shown() && synchronized(b) { me.id in share.viewedBy } }

    /** The share of [type] for [dataId] the app created on the stand-in, after it offered its link. */
    private fun offered(type: String, dataId: String): BackendStandIn.ShareRec {
        host.until { host.offered.isNotEmpty() }
        val share = synchronized(b) { b.shares.values.single { it.userId == me.id && it.type == type && it.dataId == dataId } }
        // The offer wraps the shared intent, whose text must be exactly the share's link.
        assertEquals(link(share).dataString, host.offered.removeAt(0).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        return share
    }

    @Test
    fun sharedLinkOpensItsSheet() { // J30
        val mix = b.addPlaylist(home.friend.id, "Mix", listOf(home.song.id))
        val track = share("track", home.song.id)
        home.login()
        host.open(link(track)) // the link starts the app
        opened(track) { dialogShows("Play") }
        fun hosted() = synchronized(AppHost.live) { AppHost.live.sessions.values.lastOrNull { it.hostId == me.id && it.live } }?.id
        host.tap("Play", inDialog = true).until { MusicPlayerManager.instance.nowPlayingTrack.value?.id == home.song.id &&
            hosted() != null && LiveSessionSocketManager.instance.currentSession?.id == hosted() }
        // hosted() is read once, as the list is built, after the session started.
        for ((option, type, id) in listOf(Triple("Share song", "track", home.song.id), Triple("Invite to live", "liveSessionInvite", hosted()!!))) {
            host.view<View>(R.id.controlButtonShare).performClick()
            host.run().tap(option, inDialog = true)
            offered(type, id)
        }
        AppRoutingManager.instance.createNavigationStack(UserProfilePlaylistFragment.getInitializationUrl(mix.id, mix.ownerId!!), false)
        host.until { detailShows("Song") }
        host.top<View>(R.id.sharePlaylistButton).performClick()
        host.run().tap("Share", inDialog = true)
        // The offered playlist link is opened back as an incoming link.
        open(offered("playlist", mix.id)) { dialogShows("Mix") }
        host.tap("Follow", inDialog = true).until { synchronized(b) { me.id in mix.followers } }

        val history = BackendStandIn.LiveHistoryRec("h1", home.friend.id, listOf(b.addTrack("Hit", "Band").id), 0, 60_000, 1)
        synchronized(b) { b.liveHistories[history.id] = history }
        for ((s, option, done) in listOf(
            Triple(share("post", b.addPost("recentlyPlayedTrack", home.friend.id, b.addTrack("Tune", "Band").id).id), "Show original post") { topShows("Tune") },
            Triple(share("playlistInvite", mix.id), "Join social playlist") { synchronized(b) { me.id in mix.editors } && topShows("Song") },
            Triple(share("liveSessionInvite", history.id), "Show songs") { topShows("Hit") })) {
            open(s) { dialogShows(option) }
            // Each share type opens a sheet whose option leads to its content.
            host.tap(option, inDialog = true).until(done = done)
        }
        val fan = b.addUser("fan")
        val user = share("user", fan.id)
        open(user) { topShows("fan") }
        topView().findViewById<View>(R.id.followUser).performClick()
        host.until { synchronized(b) { b.following[me.id].orEmpty().contains(fan.id) } }
    }

    @Test
    fun pushTokenAndBanner() { // J31
        val mine = b.addPlaylist(me.id, "Mine", listOf(b.addTrack("Tune", "Band").id))
        home.start()
        DBManager.instance.insertOrUpdateDocument(User(id = me.id, username = me.username, deviceToken = "")) // notifications allowed
        PushStandIn.newToken("token-2")
        host.until { synchronized(b) { me.deviceToken == "token-2" } }

        PushStandIn.deliver(mapOf("t" to "5", "i" to mine.id), "friend follows your playlist")
        host.until { host.shows("Playlist followed") && host.shows("friend follows your playlist") }
        host.tap("Playlist followed").until { detailShows("Tune") }

        val fan = b.addUser("fan")
        for ((type, id, title, shown) in listOf(listOf("1", home.played.id, "New like", "Song"), listOf("3", fan.id, "New fan", "fan"))) {
            PushStandIn.deliver(mapOf("t" to type, "i" to id), "news")
            host.until { host.shows(title) }
            host.tap(title).until { topShows(shown) }
        }
    }

    @Test
    fun welcomePopupOnce() { // J32
        val popup = b.addPopup("Summer hits", "play_track", home.song.id, actionText = "Listen")
        home.start()
        host.until { dialogShows("Summer hits") }
        // The popup's action is recorded as exactly one click by me, and the dialog closes.
        host.tap("Listen", inDialog = true).until { synchronized(b) { popup.clicks == listOf(me.id) } && !dialogShows("Summer hits") }
        assertEquals(home.song.id, MusicPlayerManager.instance.nowPlayingTrack.value?.id)

        home.start() // the next start
        assertFalse(dialogShows("Summer hits"))

        val hit = b.addTrack("Hit", "Band")
        val site = "https://lanvabex.example/summer"
        val hits = b.addPlaylist(home.friend.id, "Hits", listOf(hit.id))
        for ((type, data, done) in listOf(
            Triple("play_playlist", hits.id) { MusicPlayerManager.instance.nowPlayingTrack.value?.id == hit.id },
            Triple("url", site) { host.offered.any { it.action == Intent.ACTION_VIEW && it.dataString == site } })) {
            // The title equals the type, so the dialog is found by type.
            val next = b.addPopup(type, type, data, actionText = "Go")
            AppManager.instance.lastPopupFetch -= 1 // the server counts in seconds: the new popup came within the last one's second
            home.start()
            host.until { dialogShows(type) }
            host.tap("Go", inDialog = true).until { synchronized(b) { next.clicks == listOf(me.id) } && done() }
        }
    }
}
