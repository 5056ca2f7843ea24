package co.lanvabex.player

import android.view.View
import co.lanvabex.R
import co.lanvabex.feed.Home
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.playlists.tap
import co.lanvabex.playlists.top
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val home = Home()
    private val host = home.host
    private val b = home.b

    private fun tap(id: Int) = host.top<View>(id).performClick().also { host.run() }

    private fun played(vararg names: String) = synchronized(b) { b.plays.map { b.tracks[it.trackId]!!.name } } == names.toList()

    @Test
    fun playFromAPlaylist() { // J25
        val intro = b.addTrack("Intro", "Band", durationSec = 20)
        home.playPlaylist(intro, home.song)
        tap(R.id.controlButtonPlayPause)
        assertEquals(MusicPlayerManager.PlayState.PAUSED, MusicPlayerManager.instance.currentPlayerState.value!!.playState)
        tap(R.id.controlButtonPlayPause)
        host.until { host.playing("Intro") }

        host.run(Duration.ofSeconds(20)) // the video ends: the next one plays
        host.until { host.playing("Song") }
        tap(R.id.controlButtonPrev)
        host.until { host.playing("Intro") }
        tap(R.id.controlButtonNext)
        host.until { host.playing("Song") && played("Intro", "Song", "Intro", "Song") }

        assertFalse(host.top<View>(R.id.playerResizeButton).isSelected)
        tap(R.id.playerResizeButton)
        assertTrue(host.top<View>(R.id.playerItemsRecycler).isShown && host.top<View>(R.id.playerResizeButton).isSelected)
        tap(R.id.controlButtonExtra)
        host.tap("Like", inDialog = true)
        host.until { synchronized(b) { home.me.id in home.song.likes } }
        tap(R.id.playerResizeButton)
        assertFalse(host.top<View>(R.id.playerResizeButton).isSelected)
    }
}
