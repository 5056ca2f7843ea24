package co.lanvabex.share

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import co.lanvabex.R
import co.lanvabex.feed.Home
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.DBManager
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
import standin.PushStandIn

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val home = Home()
    private val host = home.host
    private val b = home.b
    private val me = home.me

    private fun detailShows(track: String) = find(host.screen.window.decorView, id = R.id.playlistTracksRecycler)?.let { find(it, track) } != null

    @Test
    fun sharedLinkOpensItsSheet() { // J30
        val mix = b.addPlaylist(home.friend.id, "Mix", listOf(home.song.id))
        home.start()
        AppRoutingManager.instance.createNavigationStack(UserProfilePlaylistFragment.getInitializationUrl(mix.id, mix.ownerId!!), false)
        host.until { detailShows("Song") }
        host.top<View>(R.id.sharePlaylistButton).performClick()
        host.run().tap("Share", inDialog = true).until { host.offered.isNotEmpty() }
        val share = synchronized(b) { b.shares.values.single { it.type == "playlist" && it.dataId == mix.id } }
        val link = host.offered.single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("lanvabex://${share.id}", link)

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(host.screen, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        host.until { dialogShows("Mix") && synchronized(b) { me.id in share.viewedBy } }
        host.tap("Follow", inDialog = true).until { synchronized(b) { me.id in mix.followers } }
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
    }

    @Test
    fun welcomePopupOnce() { // J32
        val popup = b.addPopup("Summer hits", "play_track", home.song.id, actionText = "Listen")
        home.start()
        host.until { dialogShows("Summer hits") }
        host.tap("Listen", inDialog = true).until { synchronized(b) { popup.clicks == listOf(me.id) } && !dialogShows("Summer hits") }
        assertEquals(home.song.id, MusicPlayerManager.instance.nowPlayingTrack.value?.id)

        home.start() // the next start
        assertFalse(dialogShows("Summer hits"))
    }
}
