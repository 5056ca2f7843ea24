// Stand-in for the Deezer Android SDK's NetworkStateChecker (com.deezer.sdk, not served by any registry).
package com.deezer.sdk.player.networkcheck

interface NetworkStateChecker {
    fun isNetworkAvailable(): Boolean
}
