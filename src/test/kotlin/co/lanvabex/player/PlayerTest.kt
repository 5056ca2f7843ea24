package co.lanvabex.player

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.test.platform.app.InstrumentationRegistry
import co.lanvabex.R
import co.lanvabex.feed.Home
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.playlists.find
import co.lanvabex.playlists.tap
import co.lanvabex.playlists.top
import co.lanvabex.sequences.global.player.FloatingPlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val home = Home()
    private val host = home.host
    private val b = home.b

    private fun tap(id: Int) = host.top<View>(id).performClick().also { host.run() }

    /**
     * DOWN lands on the thumb (width * progress / max), then MOVE and UP go to [to] of the width.
     * With width 400, progress 50 of 200 and to 0.75, that is 100 then 300.
     */
    private fun drag(bar: SeekBar, to: Float) {
        val t = SystemClock.uptimeMillis()
        val y = bar.height / 2f
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to bar.width * bar.progress / bar.max.toFloat(),
                MotionEvent.ACTION_MOVE to bar.width * to, MotionEvent.ACTION_UP to bar.width * to))
            // All three events share one down time, so the bar sees a single gesture.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    private fun position() = MusicPlayerManager.instance.currentPlayerState.value!!.playbackPosition

    /**
     * Compares the whole play history in order, not just the last track.
     */
    private fun played(vararg names: String) = synchronized(b) { b.plays.map { b.tracks[it.trackId]!!.name } } == names.toList()

    @Test
    fun playFromAPlaylist() { // J25
        // A 20-second track, so running the clock 20 seconds below ends it.
        val intro = b.addTrack("Intro", "Band", durationSec = 20)
        home.playPlaylist(intro, home.song)
        tap(R.id.controlButtonPlayPause)
        assertEquals(MusicPlayerManager.PlayState.PAUSED, MusicPlayerManager.instance.currentPlayerState.value!!.playState)
        tap(R.id.controlButtonPlayPause)
        host.until { host.playing("Intro") }

        host.run(Duration.ofSeconds(20)) // the video ends: the next one plays
        host.until { host.playing("Song") }
        assertFalse(host.top<View>(R.id.playerResizeButton).isSelected)
        tap(R.id.playerResizeButton)
        assertTrue(host.top<View>(R.id.playerItemsRecycler).isShown && host.top<View>(R.id.playerResizeButton).isSelected)

        val bar = host.top<SeekBar>(R.id.playerSeekBar)
        host.until { bar.max == 200 } // the song's length, polled from the player
        drag(bar, 0.75f)
        val to = bar.progress.toFloat()
        // 0.75 of 200 is 150; the ten on either side allow for where the touch lands.
        assertTrue(to in 140f..160f)
        // A position between 1 and 30 past the drop shows playing went on from there rather than
        // from the start.
        host.until { position() in to + 1..to + 30 } // the player plays on from there
        tap(R.id.controlButtonPrev) // late in a track, prev restarts it
        assertTrue(host.playing("Song") && position() < 5)
        tap(R.id.controlButtonPrev)
        host.until { host.playing("Intro") }
        tap(R.id.controlButtonNext)
        // Every start is logged, so the replay of Intro and Song appears twice.
        host.until { host.playing("Song") && played("Intro", "Song", "Intro", "Song") }

        tap(R.id.controlButtonExtra)
        host.tap("Like", inDialog = true)
        host.until { synchronized(b) { home.me.id in home.song.likes } }
        tap(R.id.playerResizeButton)
        assertFalse(host.top<View>(R.id.playerResizeButton).isSelected)

        ShadowSettings.setCanDrawOverlays(true) // the app goes to the background: the floating player starts
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.screen)
        // Started services are drained until the floating player's. first throws if none was
        // started.
        val started = generateSequence { shadowOf(host.screen.application).nextStartedService }.first { it.component?.className == FloatingPlayerService::class.java.name }
        // Robolectric only records the start, so the service is created and started here.
        val service = Robolectric.buildService(FloatingPlayerService::class.java, started).create().startCommand(0, 1).get() // as Android runs it
        host.run()
        // The last view added to the service's window manager must show the playing track.
        assertTrue(find(Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views.last(), "Song") != null)
    }
}
