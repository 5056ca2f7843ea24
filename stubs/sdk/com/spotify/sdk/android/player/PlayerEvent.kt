// Stand-in for the Spotify Android player SDK's PlayerEvent (com.spotify.sdk.android.player, not served by any registry).
package com.spotify.sdk.android.player

enum class PlayerEvent {
    kSpPlaybackNotifyPlay,
    kSpPlaybackNotifyPause,
    kSpPlaybackNotifyTrackChanged,
    kSpPlaybackNotifyAudioDeliveryDone
}
