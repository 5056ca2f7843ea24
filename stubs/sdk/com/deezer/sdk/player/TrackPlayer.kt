// Stand-in for the Deezer Android SDK's TrackPlayer (com.deezer.sdk, not served by any registry): a media player stand-in that plays no audio,
// keeps a play clock and reports its states to the listeners on the main thread.
package com.deezer.sdk.player

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.deezer.sdk.network.connect.DeezerConnect
import com.deezer.sdk.player.event.OnBufferErrorListener
import com.deezer.sdk.player.event.OnPlayerStateChangeListener
import com.deezer.sdk.player.event.PlayerState
import com.deezer.sdk.player.networkcheck.NetworkStateChecker

class TrackPlayer(application: Application, private val deezerConnect: DeezerConnect, networkStateChecker: NetworkStateChecker) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val stateListeners = mutableListOf<OnPlayerStateChangeListener>()
    private val bufferErrorListeners = mutableListOf<OnBufferErrorListener>()

    private var trackId: Long = 0
    private var positionBase: Long = 0
    private var playingSince: Long? = null

    var playerState: PlayerState = PlayerState.STARTED
        private set

    /** Playback position in ms. */
    val position: Long
        get() = positionBase + (playingSince?.let { SystemClock.elapsedRealtime() - it } ?: 0)

    fun addOnPlayerStateChangeListener(listener: OnPlayerStateChangeListener) {
        stateListeners.add(listener)
    }

    fun addOnBufferErrorListener(listener: OnBufferErrorListener) {
        bufferErrorListeners.add(listener)
    }

    fun playTrack(trackId: Long) {
        this.trackId = trackId
        positionBase = 0
        playingSince = null
        if (!deezerConnect.isSessionValid) {
            val error = IllegalStateException("No valid Deezer session to play track $trackId")
            mainHandler.post { bufferErrorListeners.forEach { it.onBufferError(error, 0.0) } }
            return
        }
        changeState(PlayerState.WAITING_FOR_DATA)
        play()
    }

    fun play() {
        if (trackId == 0L || playingSince != null) return
        playingSince = SystemClock.elapsedRealtime()
        changeState(PlayerState.PLAYING)
    }

    fun pause() {
        if (playingSince == null) return
        positionBase = position
        playingSince = null
        changeState(PlayerState.PAUSED)
    }

    fun stop() {
        positionBase = 0
        playingSince = null
        changeState(PlayerState.STOPPED)
    }

    fun seek(positionMs: Long) {
        positionBase = positionMs
        if (playingSince != null) playingSince = SystemClock.elapsedRealtime()
    }

    private fun changeState(state: PlayerState) {
        playerState = state
        val timePosition = position
        mainHandler.post { stateListeners.forEach { it.onPlayerStateChange(state, timePosition) } }
    }
}
