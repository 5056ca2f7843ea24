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
 * maxResults becomes the request's limit, bounding the size of the single emitted list.
 */
internal class MusicProviderDeezerSearchProviderClosure(private val deezer: MusicProviderDeezer, private val query: String, private val maxResults: Int) : ObservableOnSubscribe<List<Track>> {
    override fun subscribe(obEmitter: ObservableEmitter<List<Track>>) {
        val searchRequest = DeezerRequestFactory.requestSearchTracks(query, SearchResultOrder.Ranking)
        searchRequest.addParam("limit", maxResults.toString())
        deezer.deezerConnect.requestAsync(searchRequest, object : JsonRequestListener() {
            override fun onResult(result: Any?, requestId: Any?) {
                "GOT RESULTS " + (result?.toString() ?: "")
                if (result is MutableList<*>) {
                    // Items that are not Deezer tracks are dropped, so the list may be shorter
                    // than maxResults or empty.
                    obEmitter.onNext(result.mapNotNull { it as? DeezerTrack }.map {
                        Track(
                                name = it.title,
                                artistName = it.artist.name,
                                artworkUrl = it.album.bigImageUrl,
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
                // An error completes the stream without emitting, the same as a non-list result.
                obEmitter.onComplete()
            }

            override fun onUnparsedResult(requestResponse: String?, requestId: Any?) {

            }
        })
    }
}
