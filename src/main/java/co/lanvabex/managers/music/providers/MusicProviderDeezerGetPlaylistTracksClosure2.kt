/*
 * Fetches the Deezer playlist matching a stored playlist's provider id and emits one rebuilt
 * Playlist that carries its full track list. Applied to a Playlist, the Function returns an
 * Observable whose subscription starts an async request on deezer.deezerConnect. The listener's
 * callbacks map the Deezer tracks into PlaylistTrack, Track and TrackProvider objects. Each
 * callback ends with onComplete, so a wrong result type, an unparsed response or an exception
 * gives an empty stream, not an error.
 */
package co.lanvabex.managers.music.providers

import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider

import com.deezer.sdk.network.request.DeezerRequestFactory
import com.deezer.sdk.network.request.event.JsonRequestListener

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.UUID

internal class MusicProviderDeezerGetPlaylistTracksClosure2(private val deezer: MusicProviderDeezer) : Function<Playlist, Observable<Playlist>> {

    override fun apply(playlist: Playlist): Observable<Playlist> {
        return Observable.create<Playlist> { emitter ->
            val request = DeezerRequestFactory.requestPlaylist(java.lang.Long.parseLong(playlist.musicProviderPlaylistId!!))
            deezer.deezerConnect.requestAsync(request, object : JsonRequestListener() {
                override fun onResult(result: Any?, requestId: Any?) {
                    // Any result that is not a Deezer playlist completes the stream without
                    // emitting anything.
                    if (result !is com.deezer.sdk.model.Playlist) {
                        emitter.onComplete()
                        return
                    }
                    val deezerPlaylist = result
                    if (deezerPlaylist != null) {
                        // The emitted playlist gets a fresh random id, but its tracks keep
                        // playlist.id. Duration is the sum of track durations, so tracks of 200
                        // and 180 give 380. Order is the 0-based index. A track id of 12345 gives
                        // playUrl "deezer:12345".
                        emitter.onNext(Playlist(UUID.randomUUID().toString(),
                                playlist.title,
                                trackCovers = if (deezerPlaylist.pictureUrl != null) mutableListOf(deezerPlaylist.pictureUrl!!) else null,
                                countTracks = deezerPlaylist.tracks.size.toLong(),
                                duration = deezerPlaylist.tracks.map { it.duration }.sum().toLong(),
                                musicProviderId = deezer.type.id,
                                musicProviderPlaylistId = playlist.musicProviderPlaylistId,
                                playlistTracks = deezerPlaylist.tracks.mapIndexed { i, track ->
                                    PlaylistTrack(
                                            playlistId = playlist.id,
                                            order = i,
                                            track = Track(
                                                    name = track.title,
                                                    artistName = track.artist.name,
                                                    artworkUrl = track.album.coverUrl,
                                                    providers = arrayListOf(TrackProvider(
                                                            providerId = deezer.type.id,
                                                            internalId = track.id.toString(),
                                                            playUrl = "deezer:" + track.id.toString(),
                                                            duration = track.duration.toLong())))
                                    )
                                }.toMutableList()))
                        emitter.onComplete()
                    } else {
                        emitter.onComplete()
                    }
                }

                override fun onUnparsedResult(requestResponse: String?, requestId: Any?) {
                    // A response that could not be parsed into a model ends the stream with no
                    // value.
                    emitter.onComplete()
                }

                override fun onException(e: Exception?, requestId: Any?) {
                    // The exception is printed and swallowed; subscribers only see completion.
                    e?.printStackTrace()
                    emitter.onComplete()
                }
            })
        }
    }
}
