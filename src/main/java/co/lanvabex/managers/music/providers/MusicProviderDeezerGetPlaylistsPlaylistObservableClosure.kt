/*
 * Runs a given Deezer playlist request and emits the returned page as a list of Playlist summaries
 * built from the raw JSON. The response is parsed with Gson into
 * MusicProviderDeezer.DeezerPlaylistPage. Only a null response or an exception completes the
 * stream. A parsed response emits one list and never calls onComplete.
 */
package co.lanvabex.managers.music.providers

import co.lanvabex.models.Playlist

import com.deezer.sdk.network.request.DeezerRequest
import com.deezer.sdk.network.request.event.RequestListener
import com.google.gson.Gson

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.util.UUID

internal class MusicProviderDeezerGetPlaylistsPlaylistObservableClosure(private val deezer: MusicProviderDeezer, private val playlistRequest: DeezerRequest) : ObservableOnSubscribe<List<Playlist>> {
    override fun subscribe(emitter: ObservableEmitter<List<Playlist>>) {
        deezer.deezerConnect.requestAsync(playlistRequest, object : RequestListener {
            override fun onComplete(requestResponse: String?, requestId: Any?) {
                if (requestResponse != null) {
                    // Gson returns null for an empty response body, which leads to the empty-list
                    // branch below.
                    val deezerPlaylistPage = Gson().fromJson(requestResponse, MusicProviderDeezer.DeezerPlaylistPage::class.java)
                    if (deezerPlaylistPage == null) {
                        emitter.onNext(arrayListOf())
                    } else {
                        // Each entry becomes a summary with only the track count set; no tracks or
                        // duration are filled in here.
                        emitter.onNext(deezerPlaylistPage.data.map {
                            Playlist(
                                    UUID.randomUUID().toString(),
                                    it.title,
                                    trackCovers = if (it.picture != null) mutableListOf(it.picture) else null,
                                    countTracks = it.trackCount.toLong(),
                                    musicProviderId = deezer.type.id,
                                    musicProviderPlaylistId = it.id.toString()
                            )
                        }.toMutableList())
                    }
                } else {
                    // A null response body completes the stream without emitting any list.
                    emitter.onComplete()
                }
            }

            override fun onException(requestResponse: Exception?, requestId: Any?) {
                requestResponse?.printStackTrace()
                // Failures are printed and turned into completion, never into onError.
                emitter.onComplete()
            }
        })
    }
}
