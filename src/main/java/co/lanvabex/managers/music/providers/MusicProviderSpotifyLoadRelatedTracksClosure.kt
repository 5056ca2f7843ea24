/*
 * Turns a token-validity flag into a stream of tracks related to one seed track. When the flag is
 * true, it asks the Spotify Web API for recommendations seeded by the track provider's internalId.
 * Each result becomes a Track with a single Spotify provider entry. Once a request starts,
 * success, Retrofit failure and interruption each emit one list, possibly empty, then complete.
 */
package co.lanvabex.managers.music.providers

import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.io.InterruptedIOException

import kaaes.spotify.webapi.android.models.Recommendations

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

internal class MusicProviderSpotifyLoadRelatedTracksClosure(val spotify: MusicProviderSpotify,
                                        val trackProvider: TrackProvider) : Function<Boolean, Observable<List<Track>>> {

    override fun apply(tokenValid: Boolean): Observable<List<Track>> {
        return if (tokenValid) Observable.create<List<Track>> {
            emitter ->
            try {

                // The request answers through a callback, so the emitter stays open until success
                // or failure fires.
                spotify.spotifyApi!!.service.getRecommendations(mapOf("seed_tracks" to (trackProvider.internalId as Any)),
                        object : Callback<Recommendations> {
                            override fun success(recommendations: Recommendations?, response: Response) {

                                // Null recommendations or tracks yield an empty list; duration_ms
                                // is divided as an integer, so 215999 ms becomes 215 seconds.
                                val tracks = (recommendations?.tracks?.map { trackRes ->

                                    Track(name = trackRes.name,
                                            artistName = trackRes.artists.first().name, artworkUrl = trackRes.album.images.first().url, providers = arrayListOf(TrackProvider(providerId = spotify.type.id, internalId = trackRes.id, playUrl = trackRes.uri, duration = (trackRes.duration_ms / 1000).toLong())))
                                })?.toList() ?: ArrayList()

                                emitter.onNext(tracks)
                                emitter.onComplete()
                            }

                            override fun failure(error: RetrofitError) {
                                emitter.onNext(ArrayList())
                                emitter.onComplete()
                            }

                        })
            } catch (e: InterruptedIOException) {
                e.printStackTrace()
                emitter.onNext(ArrayList())
                emitter.onComplete()
            } catch (e: InterruptedException) {
                e.printStackTrace()
                emitter.onNext(ArrayList())
                emitter.onComplete()
            }
        } else {
            Observable.empty()
        }
    }
}
