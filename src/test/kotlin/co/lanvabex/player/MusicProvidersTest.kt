package co.lanvabex.player

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.feed.Home
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.Playlist
import co.lanvabex.playlists.find
import co.lanvabex.playlists.tap
import co.lanvabex.sequences.music_providers.MusicProvidersFragment
import co.lanvabex.sequences.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MusicProvidersTest {
    private val home = Home()
    private val host = home.host

    init { MusicProvidersManager.instance.logoutFromProviders() } // a fresh install: the managers outlive a test on this JVM

    private fun inDialog(text: String? = null, id: Int = 0) = ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { find(it.window!!.decorView, text, id) }

    private fun row(position: Int) = (inDialog(id = R.id.providersRecycler) as RecyclerView?)?.findViewHolderForAdapterPosition(position)?.itemView

    private fun deezerRow() = row(0)

    private fun openProviders(started: Boolean = false) {
        if (!started) home.start()
        AppRoutingManager.instance.showDialogOnStack(MusicProvidersFragment.getInitializationUrl()) // as my playlists' "import" does
        host.until { deezerRow()?.isShown == true }
    }

    @Test
    fun connectAndDisconnectProviders() { // J27
        host.deezer.addTrack("Blue Monday", "New Order")
        host.spotify.addTrack("Blue Jeans", "Lana")
        openProviders()
        assertFalse(deezerRow()!!.isSelected)
        deezerRow()!!.performClick()
        host.until { deezerRow()!!.isSelected }
        assertTrue(deezerRow()!!.findViewById<View>(R.id.providerPlaylists).isShown)
        row(1)!!.performClick() // Spotify's sign-in answers with a code, which the backend swaps for tokens
        host.until { row(1)!!.isSelected }

        inDialog(id = R.id.navBack)!!.performClick()
        host.view<View>(R.id.tabItemSearch).performClick()
        host.until { (AppRoutingManager.instance.getTopScreen() as? SearchFragment)?.view != null }
        for ((query, found) in listOf("blue monday" to "New Order", "blue jeans" to "Lana")) { // Deezer's result, then Spotify's
            host.view<SearchView>(R.id.searchField).setQuery(query, false)
            host.until { find(host.view(R.id.searchResultsRecycler), found) != null }
        }

        openProviders(started = true)
        deezerRow()!!.performClick()
        host.tap("Yes", inDialog = true)
        host.until { !deezerRow()!!.isSelected }
    }

    @Test
    fun importProviderPlaylists() { // J28
        val d = host.deezer
        d.addPlaylist("Road Mix", d.addTrack("Song", "Artist"), d.addTrack("Fresh", "Newband"))
        d.addPlaylist("Gym")
        host.spotify.run { // 101 tracks over two pages of the Web API, among them a local one and, between them, one removed
            addPlaylist("Spot Mix", addTrack("Blue Jeans", "Lana"), addTrack("Video Games", "Lana"), null, addTrack("Demo", "Lana", local = true),
                *Array(98) { addTrack("Song $it", "Band") })
        }
        repeat(20) { host.spotify.addPlaylist("Spot $it") } // 21 in all: the Web API's second page holds the last
        openProviders()
        val b = home.b
        for ((position, title) in listOf(0 to "Road Mix", 1 to "Spot Mix")) {
            row(position)!!.performClick()
            host.until { row(position)!!.isSelected }
            row(position)!!.findViewById<View>(R.id.providerPlaylists).performClick()
            host.until { inDialog(title) != null }
            if (title == "Spot Mix") host.until { (inDialog(id = R.id.providerPlaylistsRecycler) as RecyclerView).adapter!!.itemCount == 21 }
            host.tap(title, inDialog = true)
            inDialog(id = R.id.syncPlaylists)!!.performClick()
            host.until { synchronized(b) { b.playlists.values.any { it.title == title && !it.isSyncing && it.entries.size == (if (title == "Spot Mix") 101 else 2) } } }
            host.until(400) { DBManager.instance.firstOrDefault(Playlist::class.java, "title" to title)?.isSyncing == false }
        }
        assertEquals(setOf(2 to "Road Mix", 1 to "Spot Mix"), synchronized(b) { b.playlists.values.filter { it.musicProviderId != null }.map { it.musicProviderId to it.title }.toSet() })
    }
}
