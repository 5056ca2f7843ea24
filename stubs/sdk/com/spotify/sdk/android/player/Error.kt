// Stand-in for the Spotify Android player SDK's Error (com.spotify.sdk.android.player, not served by any registry).
package com.spotify.sdk.android.player

enum class Error {
    kSpErrorOk,
    kSpErrorFailed,
    kSpErrorNeedsPremium
}
