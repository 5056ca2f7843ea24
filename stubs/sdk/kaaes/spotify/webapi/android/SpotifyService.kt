// Stand-in for kaaes spotify-web-api-android's SpotifyService (not served by any registry): the Web API endpoints the app calls.
package kaaes.spotify.webapi.android

import kaaes.spotify.webapi.android.models.Pager
import kaaes.spotify.webapi.android.models.PlaylistSimple
import kaaes.spotify.webapi.android.models.PlaylistTrack
import kaaes.spotify.webapi.android.models.Recommendations
import kaaes.spotify.webapi.android.models.TracksPager
import retrofit.Callback
import retrofit.http.GET
import retrofit.http.Path
import retrofit.http.Query
import retrofit.http.QueryMap

interface SpotifyService {
    @GET("/search?type=track")
    fun searchTracks(@Query("q") q: String, @QueryMap options: Map<String, @JvmSuppressWildcards Any>, callback: Callback<TracksPager>)

    @GET("/recommendations")
    fun getRecommendations(@QueryMap options: Map<String, @JvmSuppressWildcards Any>, callback: Callback<Recommendations>)

    @GET("/me/playlists")
    fun getMyPlaylists(@QueryMap options: Map<String, @JvmSuppressWildcards Any>): Pager<PlaylistSimple>

    @GET("/users/{user_id}/playlists/{playlist_id}/tracks")
    fun getPlaylistTracks(@Path("user_id") userId: String, @Path("playlist_id") playlistId: String,
                          @QueryMap options: Map<String, @JvmSuppressWildcards Any>): Pager<PlaylistTrack>
}
