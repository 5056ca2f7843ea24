package co.lanvabex.managers.music.providers

import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider

import com.deezer.sdk.network.request.DeezerRequestFactory
import com.deezer.sdk.network.request.SearchResultOrder
import com.deezer.sdk.network.request.event.JsonRequestListener

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import com.deezer.sdk.model.Track as DeezerTrack

/**
 * Emits at most one list, then completes.
 */
internal class MusicProviderDeezerLoadRelatedTracksClosure(private val deezer: MusicProviderDeezer, private val trackObj: Track, private val trackProvider: TrackProvider) : ObservableOnSubscribe<List<Track>> {
    override fun subscribe(obEmitter: ObservableEmitter<List<Track>>) {
        // The artist name is the search query, so results are ranked matches for that name.
        val searchRequest = DeezerRequestFactory.requestSearchTracks(trackObj.artistName, SearchResultOrder.Ranking)
        // Caps the search at 20, so at most 20 tracks are emitted, fewer once the source track is
        // removed.
        searchRequest.addParam("limit", "20")

        deezer.deezerConnect.requestAsync(searchRequest, object : JsonRequestListener() {
            override fun onResult(result: Any?, requestId: Any?) {
                if (result is MutableList<*>) {
                    // Tracks by the same artist, without the track itself
                    obEmitter.onNext(result.mapNotNull { it as? DeezerTrack }.filter {
                        // Deezer ids are numeric, so they are compared as strings against the
                        // stored internalId.
                        it.id.toString() != trackProvider.internalId
                    }.map {
                        Track(
                                name = it.title,
                                artistName = it.artist.name,
                                artworkUrl = it.album.coverUrl,
                                providers = arrayListOf(TrackProvider(
                                        providerId = deezer.type.id,
                                        internalId = it.id.toString(),
                                        playUrl = "deezer:" + it.id.toString(),
                                        duration = it.duration.toLong()))
                        )
                    }.toMutableList())
                    obEmitter.onComplete()
                } else {
                    obEmitter.onComplete()
                }
            }

            override fun onException(e: Exception?, requestId: Any?) {
                e?.printStackTrace()
                // Failures are logged and end the stream normally, so subscribers cannot tell an
                // error from an empty result.
                obEmitter.onComplete()
            }

            override fun onUnparsedResult(requestResponse: String?, requestId: Any?) {

            }
        })
    }
}
