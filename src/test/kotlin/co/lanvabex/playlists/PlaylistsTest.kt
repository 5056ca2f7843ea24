package co.lanvabex.playlists

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.feed.Home
import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.DBManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * J22–J24: the playlists of a user at HOME, their detail screen and the add-to-playlist sheet.
 */
@RunWith(RobolectricTestRunner::class)
class PlaylistsTest {
    private val home = Home() // at HOME as a login leaves the app, for home.me
    private val host = home.host
    private val b = home.b
    private val me = home.me
    private val ola = b.addUser("ola")
    private val song = home.song

    init { DBManager.instance.clear() } // a fresh install: the store outlives a test on this JVM

    /**
     * Opens the profile tab, then its playlists list. It returns once the "Create playlist" button
     * shows, so the list screen is on top.
     */
    private fun openMyPlaylists() {
        home.start()
        host.view<View>(R.id.tabItemProfile).performClick()
        host.until { host.shows("Show") }
        host.top<View>(R.id.showPlaylists).performClick()
        host.until { host.shows("Create playlist") }
    }

    private fun openOlasPlaylist(title: String) { // as ola's profile opens her list
        AppRoutingManager.instance.addFragmentToNavigationStack(UserProfilePlaylistsFragment.getInitializationUrl(ola.id), R.id.contentContainer)
        host.until { shows(R.id.playlistsRecycler, title) }
    }

    /**
     * This is false both when no view with [id] is on screen and when that view lacks [text]. A
     * screen still loading therefore counts as not showing.
     */
    private fun shows(id: Int, text: String) = find(host.screen.window.decorView, id = id)?.let { find(it, text) } != null

    /**
     * Gives the adapter position of the first laid-out row showing [title]. Rows not laid out have
     * no view holder and are skipped, and first() throws when no row matches.
     */
    private fun rowOf(list: RecyclerView, title: String) =
        (0 until list.adapter!!.itemCount).first { list.findViewHolderForAdapterPosition(it)?.itemView?.let { v -> find(v, title) } != null }

    @Test
    fun myPlaylistsAndOthers() { // J22
        val theirs = b.addPlaylist(ola.id, "Theirs", listOf(song.id))
        b.addPlaylist(ola.id, "Hers")
        val mine = b.addPlaylist(me.id, "Mine", listOf(song.id))
        theirs.followers += me.id
        openMyPlaylists()
        assertTrue(shows(R.id.playlistsRecycler, "Mine") && shows(R.id.playlistsRecycler, "Theirs") && !shows(R.id.playlistsRecycler, "Hers"))

        // Creating with an empty title stores and lists the playlist as "Untitled".
        host.tap("Create playlist").tap("Create new playlist", inDialog = true).tap("Create", inDialog = true) // no title
        // The wait needs both the row and the stored playlist, so neither half alone passes.
        host.until { shows(R.id.playlistsRecycler, "Untitled") && synchronized(b) { b.playlists.values.any { it.ownerId == me.id && it.title == "Untitled" } } }

        val list = host.top<RecyclerView>(R.id.playlistsRecycler)
        list.findViewHolderForAdapterPosition(rowOf(list, "Mine"))!!.itemView.findViewById<View>(R.id.shareButton).performClick()
        host.run().tap("Make it a social playlist", inDialog = true)
        // Making it social both offers a link and stores a playlistInvite share for this playlist.
        host.until { host.offered.isNotEmpty() && synchronized(b) { b.shares.values.any { it.type == "playlistInvite" && it.dataId == mine.id } } }
        host.swipeAndTapButton(list, rowOf(list, "Mine")).tap("Delete", inDialog = true)
        host.until { find(list, "Mine") == null && synchronized(b) { mine.id !in b.playlists } }
        // Deleting someone else's playlist only drops my follow. The playlist itself stays on the
        // backend.
        host.swipeAndTapButton(list, rowOf(list, "Theirs")).tap("Delete", inDialog = true)
        host.until { find(list, "Theirs") == null && synchronized(b) { me.id !in theirs.followers && theirs.id in b.playlists } }

        openOlasPlaylist("Hers")
        assertTrue(shows(R.id.playlistsRecycler, "Theirs"))
    }

    @Test
    fun playlistDetail() { // J23
        val theirs = b.addPlaylist(ola.id, "Theirs", listOf(song.id))
        val other = b.addTrack("Other", "Band")
        val mine = b.addPlaylist(me.id, "Mine", listOf(song.id, other.id))
        openMyPlaylists()
        host.tap("Mine").until { shows(R.id.playlistTracksRecycler, "Other") }
        host.top<View>(R.id.editButton).performClick()
        // Editing ends with a second tap on the edit button. The drag counts adapter positions and
        // leaves Other before Song.
        host.drag(host.top(R.id.playlistTracksRecycler), 2, 1).top<View>(R.id.editButton).performClick()
        // The order is read through each entry's order field, not the list's own order.
        host.until { synchronized(b) { mine.entries.sortedBy { it.order }.map { it.trackId } == listOf(other.id, song.id) } }

        host.top<View>(R.id.playlistTitle).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialogInput).setText("Road trip")
        host.tap("Rename", inDialog = true)
        host.top<View>(R.id.privacyButton).performClick()
        // After the reorder, position 1 holds Other, so this swipe removes Other and leaves Song.
        host.swipeAndTapButton(host.top(R.id.playlistTracksRecycler), 1)
        host.until { synchronized(b) { mine.title == "Road trip" && mine.privacyMode == 1 && mine.entries.map { it.trackId } == listOf(song.id) } }
        assertEquals("Private", host.top<TextView>(R.id.privacyButton).text)
        assertFalse(shows(R.id.playlistTracksRecycler, "Other"))
        host.tap("Add to playlist", root = host.top(R.id.playlistTracksRecycler)).addFromSearch("Other", "Other") // search for this playlist
        host.until { synchronized(b) { mine.entries.any { it.trackId == other.id } } }
        AppRoutingManager.instance.backPressed()

        host.top<View>(R.id.itemCloseButton).performClick()
        openOlasPlaylist("Theirs")
        host.tap("Theirs").until { shows(R.id.playlistTracksRecycler, "Song") }
        // "Get" follows the playlist and the button turns to "Unfollow". Tapping it again undoes
        // that.
        host.tap("Get").until { host.settled() && synchronized(b) { me.id in theirs.followers } && shows(R.id.followButton, "Unfollow") }
        host.tap("Unfollow").until { host.settled() && synchronized(b) { me.id !in theirs.followers } && shows(R.id.followButton, "Get") }
        // This Follow is the owner's, inside the user info box, not the playlist's follow button.
        host.tap("Follow", root = host.top(R.id.userInfoContainer))
        host.until { synchronized(b) { ola.id in b.following[me.id].orEmpty() } && shows(R.id.followUserButton, "Unfollow") }

        val mix = Playlist("mix", "Session mix", playlistTracks = mutableListOf(PlaylistTrack("mix", song.id, track = Track(song.id, "Song")))) // a generated playlist, as a live session's history opens its tracks
        // The playlist is passed as an object here, since it exists on no backend.
        AppRoutingManager.instance.addFragmentToNavigationStack(UserProfilePlaylistFragment.getInitializationUrl(mix), R.id.main_content)
        host.until { shows(R.id.playlistTitle, "Session mix") }.top<View>(R.id.sharePlaylistButton).performClick()
        host.run().tap("Save as playlist", inDialog = true)
        host.until { synchronized(b) { b.playlists.values.any { it.ownerId == me.id && it.title == "Session mix" && it.entries.map { e -> e.trackId } == listOf(song.id) } } }
    }

    @Test
    fun addTrackThroughTheSheet() { // J24
        b.addPlaylist(me.id, "Mine", listOf(song.id, b.addTrack("Other", "Band").id))
        val later = b.addPlaylist(me.id, "Later")
        openMyPlaylists()
        host.tap("Mine").until { shows(R.id.playlistTracksRecycler, "Song") }
        // Position 1 is the first track row, Song.
        host.top<RecyclerView>(R.id.playlistTracksRecycler).findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<View>(R.id.addToPlaylistButton).performClick()
        host.run().tap("Later", inDialog = true)
        host.until { dialogShows("1 song · 0 followers · 03:20") && synchronized(b) { later.entries.map { it.trackId } == listOf(song.id) } }
        // The local store's copy of the playlist holds the added track too.
        val stored = DBManager.instance.firstOrDefault(Playlist::class.java, "id" to later.id)!!
        assertEquals(listOf(song.id), stored.playlistTracks!!.map { it.trackId })

        host.tap("Later", inDialog = true)
        // A second add of the same song is refused with a message.
        host.until { dialogShows("The song is already in this playlist.") }
    }
}
