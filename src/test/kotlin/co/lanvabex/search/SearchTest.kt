package co.lanvabex.search

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.feed.Home
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.player.playing
import co.lanvabex.playlists.addFromSearch
import co.lanvabex.playlists.dialogShows
import co.lanvabex.playlists.find
import co.lanvabex.playlists.tap
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Test
    @Config(qualifiers = "h1600dp") // the playlist cards and the track results on the screen at once
    fun queryShowsProviderTracksPlaylistsAndUsers() { // J17
        val home = Home()
        val host = home.host
        val train = home.b.addTrack("Blue Train", "Coltrane")
        val picks = home.b.addPlaylist(home.me.id, "Blue picks")
        home.b.addPlaylist(home.friend.id, "Blue hour")
        home.b.addUser("bluebird")
        home.start()
        host.view<View>(R.id.tabItemSearch).performClick()
        host.until { (AppRoutingManager.instance.getTopScreen() as? SearchFragment)?.view != null }
        val field = host.view<SearchView>(R.id.searchField)
        val results = host.view<RecyclerView>(R.id.searchResultsRecycler)
        fun shows(vararg texts: String) = texts.all { find(results, it) != null }

        field.setQuery("b", false) // one character: no search
        repeat(5) { Thread.sleep(50); host.run() }
        assertFalse(shows("Blue hour"))

        field.setQuery("blue", false)
        host.until { shows("Blue Train", "Coltrane", "Blue hour") }
        host.tap("Blue Train", root = results) // a track result plays
        host.until { host.playing("Blue Train") }
        // of two YouTube results with one title, the one tapped (the lower) is the video played
        home.b.youtube.addVideo("Coltrane", "Naima")
        home.b.youtube.addVideo("Coltrane", "Naima", videoId = "naimaTakeTwo")
        field.setQuery("naima", false)
        host.until { shows("Naima") }.tap("Naima", root = results)
        host.until { host.playing("Naima") }
        assertEquals("naimaTakeTwo", synchronized(home.b) { home.b.tracks.values.single { it.name == "Naima" }.providers.single().internalId })
        host.addFromSearch("blue", "Blue Train").until { dialogShows("Blue picks") }.tap("Blue picks", inDialog = true) // "+": the J24 sheet
        host.until { synchronized(home.b) { picks.entries.map { it.trackId } == listOf(train.id) } }
        host.view<View>(R.id.searchFilterUsers).performClick()
        host.until { shows("bluebird") }
        host.tap("bluebird", root = results)
        host.until { (AppRoutingManager.instance.getTopScreen() as? UserProfileFragment)?.view?.let { find(it, "bluebird") } != null }
    }
}
