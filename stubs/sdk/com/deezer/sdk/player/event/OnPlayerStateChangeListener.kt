// Stand-in for the Deezer Android SDK's OnPlayerStateChangeListener (com.deezer.sdk, not served by any registry).
package com.deezer.sdk.player.event

interface OnPlayerStateChangeListener {
    fun onPlayerStateChange(state: PlayerState, timePosition: Long)
}
