/*
 * Handles the result of a Spotify authorization activity, given its result code and Intent. A CODE
 * response is swapped for tokens through RESTManager. On the main thread, the access token,
 * refresh token and expiry are stored on the provider, the API client is created if it is absent,
 * the player is initialized, and the optional delegate is told of success. ERROR and every other
 * response type report failure to the delegate instead.
 */
package co.lanvabex.managers.music.providers

import android.content.Intent

import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicProvidersManager

import com.spotify.sdk.android.auth.AuthorizationClient as AuthenticationClient
import com.spotify.sdk.android.auth.AuthorizationResponse as AuthenticationResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

internal class MusicProviderSpotifyLoginToProviderClosure(val spotify: MusicProviderSpotify,
                                  val resultDelegate: MusicProvidersManager.PremiumProviderLoginResult?) : Function2<Int, Intent?, Unit> {
    override fun invoke(resultCode: Int, intent: Intent?) {
        val response = AuthenticationClient.getResponse(resultCode, intent)

        when (response.type) {
        // Returning a code
            AuthenticationResponse.Type.CODE -> {

                // The subscription is added to the provider's disposable container so it can be
                // disposed along with the others. tokenExpiry is an epoch time in milliseconds, so
                // an expiresIn of 3600 gives the current time plus 3,600,000.
                spotify.disposableSubscription.add(
                        RESTManager.instance.spotifySwapToken(
                                response.code)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                        onError = { resultDelegate?.loginResultError(it.message) },
                                        onNext = {
                                            spotify.accessToken = it.accessToken
                                            spotify.refreshToken = it.refreshToken
                                            spotify.tokenExpiry =
                                                    System.currentTimeMillis() + (it.expiresIn * 1000)

                                            if (spotify.spotifyApi == null)
                                                spotify.initializeApiClient()

                                            spotify.initializePlayer()

                                            resultDelegate?.loginResultSuccess()

                                        }))
            }
            AuthenticationResponse.Type.ERROR -> {
                resultDelegate?.loginResultError(response.error)
            }
            else -> {
                // Any other response type, including a TOKEN response, reports an error with a
                // null message.
                resultDelegate?.loginResultError(null)
            }
        }
    }
}
