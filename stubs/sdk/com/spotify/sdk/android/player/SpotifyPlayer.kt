// Stand-in for the Spotify Android player SDK's SpotifyPlayer (com.spotify.sdk.android.player, not served by any registry): a media player
// stand-in that plays no audio, keeps a play clock and reports its events to the notification callbacks on the main thread.
package com.spotify.sdk.android.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class SpotifyPlayer internal constructor(internal var config: Config) : Player {
    interface InitializationObserver {
        fun onInitialized(player: SpotifyPlayer)
        fun onError(error: Throwable)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val notificationCallbacks = mutableListOf<Player.NotificationCallback>()

    private var uri: String? = null
    private var positionBase: Long = 0
    private var playingSince: Long? = null
    private var isShutdown = false

    val playbackState: PlaybackState
        get() = PlaybackState(playingSince != null, positionBase + (playingSince?.let { SystemClock.elapsedRealtime() - it } ?: 0))

    fun addNotificationCallback(callback: Player.NotificationCallback) {
        if (!notificationCallbacks.contains(callback)) notificationCallbacks.add(callback)
    }

    /**
     * The index argument is ignored here, where the SDK uses it to pick which track of a playlist
     * or album uri to start.
     */
    fun playUri(callback: Player.OperationCallback?, uri: String, index: Int, positionMs: Int) {
        if (isShutdown || uri.isEmpty()) {
            fail(callback)
            return
        }
        this.uri = uri
        positionBase = positionMs.toLong()
        playingSince = SystemClock.elapsedRealtime()
        notify(callback, PlayerEvent.kSpPlaybackNotifyTrackChanged, PlayerEvent.kSpPlaybackNotifyPlay)
    }

    fun pause(callback: Player.OperationCallback?) {
        if (playingSince == null) {
            succeed(callback)
            return
        }
        positionBase = playbackState.positionMs
        playingSince = null
        notify(callback, PlayerEvent.kSpPlaybackNotifyPause)
    }

    fun resume(callback: Player.OperationCallback?) {
        if (uri == null || isShutdown) {
            fail(callback)
            return
        }
        if (playingSince == null) playingSince = SystemClock.elapsedRealtime()
        notify(callback, PlayerEvent.kSpPlaybackNotifyPlay)
    }

    fun seekToPosition(callback: Player.OperationCallback?, positionMs: Int) {
        positionBase = positionMs.toLong()
        if (playingSince != null) playingSince = SystemClock.elapsedRealtime()
        succeed(callback)
    }

    internal fun shutdown() {
        isShutdown = true
        playingSince = null
        notificationCallbacks.clear()
    }

    private fun notify(callback: Player.OperationCallback?, vararg events: PlayerEvent) {
        mainHandler.post {
            callback?.onSuccess()
            events.forEach { event -> notificationCallbacks.toList().forEach { it.onPlaybackEvent(event) } }
        }
    }

    private fun succeed(callback: Player.OperationCallback?) {
        mainHandler.post { callback?.onSuccess() }
    }

    private fun fail(callback: Player.OperationCallback?) {
        mainHandler.post {
            callback?.onError(Error.kSpErrorFailed)
            notificationCallbacks.toList().forEach { it.onPlaybackError(Error.kSpErrorFailed) }
        }
    }
}
