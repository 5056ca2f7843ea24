package co.lanvabex.player

import android.view.View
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

    private fun deezerRow() = (inDialog(id = R.id.providersRecycler) as RecyclerView?)?.findViewHolderForAdapterPosition(0)?.itemView

    private fun openProviders() {
        home.start()
        AppRoutingManager.instance.showDialogOnStack(MusicProvidersFragment.getInitializationUrl()) // as my playlists' "import" does
        host.until { deezerRow()?.isShown == true }
    }

    @Test
    fun connectAndDisconnectDeezer() { // J27
        openProviders()
        assertFalse(deezerRow()!!.isSelected)
        deezerRow()!!.performClick()
        host.until { deezerRow()!!.isSelected }
        assertTrue(deezerRow()!!.findViewById<View>(R.id.providerPlaylists).isShown)

        deezerRow()!!.performClick()
        host.tap("Yes", inDialog = true)
        host.until { !deezerRow()!!.isSelected }
    }

    @Test
    fun importDeezerPlaylists() { // J28
        val d = host.deezer
        d.addPlaylist("Road Mix", d.addTrack("Song", "Artist"), d.addTrack("Fresh", "Newband"))
        d.addPlaylist("Gym")
        openProviders()
        deezerRow()!!.performClick()
        host.until { deezerRow()!!.isSelected }
        deezerRow()!!.findViewById<View>(R.id.providerPlaylists).performClick()
        host.until { inDialog("Road Mix") != null && inDialog("Gym") != null }
        host.tap("Road Mix", inDialog = true)
        inDialog(id = R.id.syncPlaylists)!!.performClick()
        val b = home.b
        host.until { synchronized(b) { b.playlists.values.any { it.title == "Road Mix" && !it.isSyncing && it.entries.size == 2 } } }
        host.until(400) { DBManager.instance.firstOrDefault(Playlist::class.java, "title" to "Road Mix")?.isSyncing == false }
        assertEquals(listOf("Road Mix"), synchronized(b) { b.playlists.values.filter { it.musicProviderId == 2 }.map { it.title } })
    }
}
