/*
 * Adds a track to a cached playlist, as an Rx source that emits one PlaylistTrackAddResult and
 * completes. The track is first sent to RESTManager.trackParse, and the track that comes back is
 * checked against the playlist in DBManager, then appended. The playlist's count, duration and
 * covers are recomputed and saved locally before RESTManager.addPlaylistTrack runs. If the server
 * add fails, that local change is undone; if it succeeds, the model reloads its playlists from the
 * cache.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.Date

internal class UserPlaylistsViewModelAddTrackToPlaylistClosure(private val model: UserPlaylistsViewModel, private val track: Track?, private val playlistId: String) :  ObservableOnSubscribe<UserPlaylistsViewModel.PlaylistTrackAddResult> {
    override fun subscribe(emitter: ObservableEmitter<UserPlaylistsViewModel.PlaylistTrackAddResult>) {
        // The constructor's track takes precedence; model.trackToAdd is only the fallback, and if
        // both are null nothing is sent to the server.
        val actualTrack = track ?: model.trackToAdd.value
        if(actualTrack==null) {
            emitter.onNext(UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_TRACK_UNPARSABLE)
            emitter.onComplete()
            return
        }
        // The parsed track, not the input, supplies the id used for the duplicate check and the
        // new PlaylistTrack; both subscriptions are added to model.disposableSubscription so they
        // are disposed with the model.
        RESTManager.instance.trackParse(actualTrack).subscribeBy(
                onError = UserPlaylistsViewModelAddTrackToPlaylistClosure1x1(emitter),
                onNext = {
                    val returnedTrack = it.value
                    if(returnedTrack!=null) {
                        (DBManager.instance.firstOrDefault(Playlist::class.java, "id" to playlistId) as Playlist?)?.apply {
                            // Duplicates are matched only by trackId against the parsed track's
                            // id, so the playlist is left untouched and no server call is made.
                            if ((playlistTracks?.firstOrNull { pt -> pt.trackId == returnedTrack.id })!=null) {
                                //Track exists in playlist
                                emitter.onNext(UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_TRACK_EXISTS)
                                emitter.onComplete()
                            } else {
                                // The new order is the last entry's order plus one: orders 0, 1, 2
                                // give 3, and a null or empty list gives -1 + 1 = 0.
                                val order = (playlistTracks?.map { pt -> pt.order }?.lastOrNull() ?: -1) + 1
                                val mPlaylistTrack = PlaylistTrack(playlistId, returnedTrack.id, order, Date(), AppManager.instance.currentUserId, returnedTrack)
                                // A playlist with no list yet gets a new mutable list holding just
                                // this entry.
                                if(this.playlistTracks==null) {
                                    this.playlistTracks = mutableListOf(mPlaylistTrack)
                                } else {
                                    playlistTracks?.add(mPlaylistTrack)
                                }
                                countTracks = (playlistTracks?.size ?: 0).toLong()
                                // Tracks whose track or averageDuration is null count as zero in
                                // the summed duration.
                                duration = playlistTracks?.map { pt -> pt.track?.averageDuration ?: 0L }?.sum() ?: 0L
                                // Covers are the first five non-empty artwork URLs taken from
                                // sortedTracks.
                                trackCovers = sortedTracks.filter { pt: PlaylistTrack -> !pt.track?.artworkUrl.isNullOrEmpty() }.map { pt -> pt.track?.artworkUrl ?: "" }.take(5).toList()
                                // The playlist is written locally before the server call, so the
                                // cache shows the new track at once; the onError branch below
                                // removes it and writes the playlist again.
                                DBManager.instance.insertOrUpdateDocument(this)

                                // Results are observed on the Android main thread; on success the
                                // cache reload runs after the emitter has completed.
                                RESTManager.instance.addPlaylistTrack(mPlaylistTrack).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                                        onError = {
                                            it.printStackTrace()
                                            playlistTracks?.remove(mPlaylistTrack)
                                            countTracks = (playlistTracks?.size ?: 0).toLong()
                                            duration = playlistTracks?.map { pt -> pt.track?.averageDuration ?: 0L }?.sum() ?: 0L
                                            trackCovers = sortedTracks.filter { pt: PlaylistTrack -> !pt.track?.artworkUrl.isNullOrEmpty() }.map { pt -> pt.track?.artworkUrl ?: "" }.take(5).toList()
                                            DBManager.instance.insertOrUpdateDocument(this)
                                            emitter.onError(it)
                                            emitter.onComplete()
                                        },
                                        onNext = {
                                            emitter.onNext(UserPlaylistsViewModel.PlaylistTrackAddResult.SUCCESS)
                                            emitter.onComplete()
                                            model.loadUserPlaylistsFromCache()
                                        }
                                ).addTo(model.disposableSubscription)
                            }
                        } ?: run {
                            // Playlist not found in the local cache
                            emitter.onNext(UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_UNKNOWN)
                            // Reached when no cached Playlist has this id.
                            emitter.onComplete()
                        }
                    } else {
                        // trackParse returned an empty value, so there is no track to add.
                        emitter.onNext(UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_UNKNOWN)
                        emitter.onComplete()
                    }
                }
        ).addTo(model.disposableSubscription)
    }

}
