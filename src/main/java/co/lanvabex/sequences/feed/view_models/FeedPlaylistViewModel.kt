/*
 * Supplies playlists to a feed screen. A temporary playlist is assembled locally from the given
 * tracks. Full and Just4Me playlists come back as RESTManager observables that the caller
 * subscribes to. The composite disposable is disposed in onCleared.
 */
package co.lanvabex.sequences.feed.view_models

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.util.UUID

class FeedPlaylistViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner): ViewModel() {

    private val disposableSubscription = CompositeDisposable()

    fun generateTempPlaylist(title: String, tracks: List<Track>): Playlist {
        val playlist = Playlist(
            UUID.randomUUID().toString(),
            title
        )
        // Each track's position is its index in the input and points to the new random playlist
        // id, so the input order is kept. No REST call is made, and an empty list gives a playlist
        // with no tracks.
        playlist.playlistTracks = tracks.mapIndexed { index, t -> PlaylistTrack(playlist.id, t.id, index, track = t) }.toMutableList()

        return playlist
    }

    fun loadFullPlaylist(playlistId: String): Observable<Optional<Playlist>> {
        return RESTManager.instance.getFullPlaylist(playlistId)
    }

    fun loadJust4MePlaylist(): Observable<Optional<Playlist>> {
        return RESTManager.instance.getJust4MePlaylist()
    }

    override fun onCleared() {
        super.onCleared()
        disposableSubscription.dispose()
    }
}
