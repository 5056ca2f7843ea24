/*
 * Builds ad-hoc playlists for a feed music panel from related tracks. Each loadRelatedTracks
 * overload fetches a track list from RESTManager and moves it to the main thread. It then turns
 * every emitted list into a new Playlist with a random id, placing an optional given track first
 * and numbering positions by list index. The returned observables are not subscribed here, so the
 * caller owns their disposal.
 */
package co.lanvabex.sequences.feed.view_models

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import co.lanvabex.models.User

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.UUID

class FeedPanelMusicContentViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner): ViewModel() {

    private val disposableSubscription = CompositeDisposable()

    fun loadRelatedTracks(track: Track): Observable<Playlist> {
        return RESTManager.instance.getTracksRelatedByArtist(track.artistId)
            .observeOn(AndroidSchedulers.mainThread())
            .switchMap{ tracks ->
                val playlist = Playlist(
                    UUID.randomUUID().toString(),
                    track.artistName
                )
                // The given track comes first, followed by the related tracks without it
                val tracksWithoutCurrent = mutableListOf(track)
                // Drops any related entry that shares the given track's id, so that track appears
                // once. For example, given a with related [b, a, c], the result is [a, b, c] at
                // positions 0, 1, 2.
                tracksWithoutCurrent.addAll(tracks.filter {
                    it.id != track.id
                })
                playlist.playlistTracks = tracksWithoutCurrent.mapIndexed { index, t -> PlaylistTrack(
                    playlist.id,
                    t.id,
                    index,
                    track = t
                ) }.toMutableList()

                // switchMap over Observable.just behaves like a map here, so each emission from
                // the source yields a fresh playlist with a new id.
                Observable.just(playlist)
            }
    }


    override fun onCleared() {
        super.onCleared()
        disposableSubscription.dispose()
    }

    fun loadRelatedTracks(user: User, track: Track? = null): Observable<Playlist> {
        // The playlist title is the user's username, or an empty string when it is null.
        return RESTManager.instance.getTracksRelatedByUser(user.id)
            .observeOn(AndroidSchedulers.mainThread())
            .switchMap { tracks ->
                val playlist = Playlist(
                    UUID.randomUUID().toString(),
                    user.username ?: ""
                )

                val tracksWithoutCurrent = mutableListOf<Track>()
                if (track != null) {
                    tracksWithoutCurrent.add(track)
                }
                // With no track, track?.id is null, so the filter drops only entries whose id is
                // null, if there are any.
                tracksWithoutCurrent.addAll(tracks.filter {
                    it.id != track?.id
                })

                playlist.playlistTracks = tracksWithoutCurrent.mapIndexed { index, t -> PlaylistTrack(
                    playlist.id,
                    t.id,
                    index,
                    track = t
                ) }.toMutableList()

                Observable.just(playlist)
            }

    }
}
