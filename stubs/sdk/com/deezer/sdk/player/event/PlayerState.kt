// Stand-in for the Deezer Android SDK's player state enum (com.deezer.sdk, not served by any registry).
package com.deezer.sdk.player.event

enum class PlayerState {
    STARTED, WAITING_FOR_DATA, PLAYING, PAUSED, PLAYBACK_COMPLETED, STOPPED
}
