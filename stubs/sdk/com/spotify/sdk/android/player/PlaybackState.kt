// Stand-in for the Spotify Android player SDK's PlaybackState (com.spotify.sdk.android.player, not served by any registry).
package com.spotify.sdk.android.player

class PlaybackState(val isPlaying: Boolean, val positionMs: Long)
