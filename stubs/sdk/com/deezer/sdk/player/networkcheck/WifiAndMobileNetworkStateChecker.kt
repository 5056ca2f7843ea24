// Stand-in for the Deezer Android SDK's WifiAndMobileNetworkStateChecker (com.deezer.sdk, not served by any registry): allows playback on any network.
package com.deezer.sdk.player.networkcheck

class WifiAndMobileNetworkStateChecker : NetworkStateChecker {
    override fun isNetworkAvailable(): Boolean = true
}
