// Stand-in for the Spotify Android player SDK's Spotify entry point (com.spotify.sdk.android.player, not served by any registry):
// hands out one player per owner.
package com.spotify.sdk.android.player

import android.os.Handler
import android.os.Looper

object Spotify {
    private val players = HashMap<Any, SpotifyPlayer>()

    fun getPlayer(config: Config, observer: Any, initializationObserver: SpotifyPlayer.InitializationObserver): SpotifyPlayer {
        val player = players.getOrPut(observer) { SpotifyPlayer(config) }
        player.config = config
        Handler(Looper.getMainLooper()).post { initializationObserver.onInitialized(player) }
        return player
    }

    fun destroyPlayer(observer: Any) {
        players.remove(observer)?.shutdown()
    }
}
