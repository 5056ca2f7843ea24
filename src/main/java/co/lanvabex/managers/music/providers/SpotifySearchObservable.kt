/*
 * Runs one Spotify track search for the closure's query, using its limit and offset 0, then emits
 * the result as a single list and completes. A failed request or an interrupted I/O or thread
 * becomes an empty list instead of an error.
 */
package co.lanvabex.managers.music.providers

import co.lanvabex.models.Track
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kaaes.spotify.webapi.android.models.TracksPager
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import java.io.InterruptedIOException

internal class SpotifySearchObservable(private val mapper: MusicProviderSpotifySearchProviderClosure) : ObservableOnSubscribe<List<Track>> {

    override fun subscribe(obEmitter: ObservableEmitter<List<Track>>) {
        try {
            // spotifyApi must be set before subscribing; if it is null, the !! throws outside the
            // caught types, and Observable.create passes that to the subscriber as an error.
            mapper.spotify.spotifyApi!!.service.searchTracks(mapper.query, mapOf("limit" to mapper.maxResults.toString(), "offset" to "0"), object : Callback<TracksPager> {
                override fun success(t: TracksPager?, response: Response?) {
                    // A response missing tracks or items still yields an empty list; each item is
                    // converted through the provider's toTrack.
                    obEmitter.onNext(
                            t?.tracks?.items?.map { mapper.spotify.toTrack(it) }?.toList()
                                    ?: arrayListOf()
                    )

                    obEmitter.onComplete()
                }

                override fun failure(error: RetrofitError?) {
                    obEmitter.onNext(arrayListOf())
                    obEmitter.onComplete()
                }
            })
        } catch (e: InterruptedIOException) {
            e.printStackTrace()
            obEmitter.onNext(arrayListOf())
            obEmitter.onComplete()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            obEmitter.onNext(arrayListOf())
            obEmitter.onComplete()
        }
    }
}
