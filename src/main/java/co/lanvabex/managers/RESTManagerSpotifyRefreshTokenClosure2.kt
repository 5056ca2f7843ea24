package co.lanvabex.managers

import co.lanvabex.managers.music.providers.MusicProviderSpotify

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

object RESTManagerSpotifyRefreshTokenClosure2: n<MusicProviderSpotify.SpotifyAuthTokenResponse, k<MusicProviderSpotify.SpotifyAuthTokenResponse>> {
    override fun apply(it: MusicProviderSpotify.SpotifyAuthTokenResponse): k<MusicProviderSpotify.SpotifyAuthTokenResponse> {
        return if (it.accessToken.isNotEmpty()) {
            k.just(it)
        } else {
            k.error(Throwable("spotifyRefreshToken Token Error"))
        }
    }
}
