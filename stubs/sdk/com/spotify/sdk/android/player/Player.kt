// Stand-in for the Spotify Android player SDK's Player callbacks (com.spotify.sdk.android.player, not served by any registry).
package com.spotify.sdk.android.player

interface Player {
    interface NotificationCallback {
        fun onPlaybackEvent(playerEvent: PlayerEvent)
        fun onPlaybackError(error: Error)
    }

    interface OperationCallback {
        fun onSuccess()
        fun onError(error: Error)
    }
}
