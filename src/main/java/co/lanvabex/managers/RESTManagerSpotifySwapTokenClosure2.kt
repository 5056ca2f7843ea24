/*
 * Passes a Spotify token-swap response through unchanged when its refresh token is non-empty, and
 * otherwise emits an error with a fixed message.
 */
package co.lanvabex.managers

import co.lanvabex.managers.music.providers.MusicProviderSpotify

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerSpotifySwapTokenClosure2: Function<MusicProviderSpotify.SpotifyAuthTokenResponse, Observable<MusicProviderSpotify.SpotifyAuthTokenResponse>> {
    override fun apply(it: MusicProviderSpotify.SpotifyAuthTokenResponse): Observable<MusicProviderSpotify.SpotifyAuthTokenResponse> {
        // This tests the refresh token, whereas the refresh-token check tests the access token.
        return if (it.refreshToken.isNotEmpty()) {
            Observable.just(it)
        } else {
            Observable.error(Throwable("spotifySwapToken Token Error"))
        }
    }
}
