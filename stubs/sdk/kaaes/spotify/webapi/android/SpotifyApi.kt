// Stand-in for kaaes spotify-web-api-android's SpotifyApi (not served by any registry): a Retrofit 1 client of the Spotify Web API.
package kaaes.spotify.webapi.android

import retrofit.RequestInterceptor
import retrofit.RestAdapter

class SpotifyApi {
    companion object {
        /** Base of the Spotify Web API. */
        val SPOTIFY_WEB_API_ENDPOINT: String = System.getProperty("kaaes.spotify.webapi.endpoint", "https://api.spotify.com/v1")
    }

    private var accessToken: String? = null

    val service: SpotifyService = RestAdapter.Builder()
        .setEndpoint(SPOTIFY_WEB_API_ENDPOINT)
        .setRequestInterceptor(RequestInterceptor { request ->
            accessToken?.let { request.addHeader("Authorization", "Bearer $it") }
        })
        .build()
        .create(SpotifyService::class.java)

    fun setAccessToken(accessToken: String?): SpotifyApi {
        this.accessToken = accessToken
        return this
    }
}
