/*
 * Keeps one playlist in LiveData for a user profile screen and keeps it in step with the local
 * database and the REST backend. Each loader takes the playlist from one source: the local
 * database, a REST fetch, or an object the caller passes in. Most loaders also record that source
 * in playlistType. Edit methods change the current Playlist in place and save it with DBManager.
 * Most of them then send a REST call whose result is ignored apart from logging errors, and
 * re-emit the LiveData so observers redraw. Every subscription goes into one CompositeDisposable,
 * which onCleared disposes.
 */
package co.lanvabex.sequences.profile.user

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.PrivacyMode
import co.lanvabex.models.User

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import java.util.Date

class UserProfilePlaylistViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner)
    : ViewModel() {

    private val disposableSubscription = CompositeDisposable()

    fun deletePlaylistTrack(playlist: Playlist, track: PlaylistTrack) {
        // Removes every entry with the same trackId, so duplicate copies of the track go too.
        playlist.playlistTracks?.removeAll { it.trackId == track.trackId }
        // Renumbers each track's order by its position in sortedTracks, so three remaining tracks
        // get 0, 1 and 2.
        val orderedPlaylistTracks = playlist.sortedTracks
                .mapIndexed { index, playlistTrack -> playlistTrack.order = index; playlistTrack }
                .toMutableList()
        playlist.playlistTracks = orderedPlaylistTracks
        if (playlist.playlistTracks?.isEmpty() == true) playlist.playlistTracks = null
        // Keeps at most the first five non-empty artwork URLs: eight tracks with six covers give
        // five, and two covers give two.
        playlist.trackCovers = playlist.sortedTracks
                .filter { !it.track?.artworkUrl.isNullOrEmpty() }
                .map { it.track?.artworkUrl ?: ""}
                .let { covers -> covers.subList(0, minOf(covers.size, 5)) }.toMutableList()
        playlist.countTracks = playlist.playlistTracks?.size?.toLong() ?: 0
        // Saved locally before the REST call, and nothing rolls this back if the server call
        // fails.
        DBManager.instance.insertOrUpdateDocument(playlist)
        RESTManager.instance.deletePlaylistTrack(playlist.id, track.trackId)
                .subscribeBy(
                        onError = { it.printStackTrace() },
                        onNext = {  }
                )
                .addTo(disposableSubscription)
        // Emitted at once, without waiting for the server.
        _playlist.value = playlist
    }

    /**
     * Emits only when a row is found, so a missing id leaves the current LiveData value as it is.
     * It does not change playlistType.
     */
    fun loadPlaylistLocally(playlistId: String): Playlist? {
        val playlist = DBManager.instance.firstOrDefault(Playlist::class.java, "id" to playlistId)
        if (playlist != null) {
            _playlist.value = playlist
            return playlist
        } else {
            return playlist
        }
    }

    fun loadPlaylistObject(playlist: Playlist) {
        playlistType = PlaylistLoadType.GENERATED
        _playlist.value = playlist
    }

    fun loadPlaylistWithExternalId(playlistId: String) {
        playlistType = PlaylistLoadType.EXTERNAL
        // An empty id does nothing and leaves the LiveData unchanged. A failed fetch clears the
        // LiveData to null.
        if (playlistId != "") {
            RESTManager.instance.getFullPlaylist(playlistId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = {
                        it.printStackTrace()
                        _playlist.value = null
                    },
                    onNext = {
                        _playlist.value = it.value
                    }
            )
                    .addTo(disposableSubscription)
        }
    }

    fun loadPlaylistWithId(playlistId: String, userId: String = "") {
        playlistType = PlaylistLoadType.EXISTING
        // The current user's playlist, or a call with no userId, is read from the database at once
        // and gives null if absent. Other users' playlists are fetched from the server.
        if (userId.isEmpty() || userId == AppManager.instance.currentUserId) {
            _playlist.value = DBManager.instance.firstOrDefault(Playlist::class.java, "id" to playlistId)
        } else {
            RESTManager.instance.getFullPlaylist(playlistId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = {
                        it.printStackTrace()
                        _playlist.value = null
                    },
                    onNext = {
                        _playlist.value = it.value
                    }
            )
                    .addTo(disposableSubscription)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels pending REST calls so their callbacks no longer touch the LiveData.
        disposableSubscription.dispose()
    }

    fun renamePlaylist(title: String) {
        // With no playlist loaded nothing is saved, but the value is still re-emitted.
        playlist.value?.let {
            it.title = title
            it.timestampUpdated = Date()
            DBManager.instance.insertOrUpdateDocument(it)
            RESTManager.instance.renamePlaylist(it.id, title)
                    .subscribeBy(
                            onError = { error -> error.printStackTrace() },
                            onNext = {  }
                    )
                    .addTo(disposableSubscription)
        }
        // Re-emit the current value so observers refresh
        _playlist.value = _playlist.value
    }

    fun switchPlaylistTracks(playlist: Playlist, tracks: List<PlaylistTrack>) {
        // Keeps the given list order as passed and does not renumber the order fields. It also
        // leaves countTracks unchanged and sends no REST call.
        val updatedTracks = tracks.map { it.timestampUpdated = Date(); it }.toMutableList()
        playlist.playlistTracks = updatedTracks
        playlist.trackCovers = updatedTracks
                .filter { !it.track?.artworkUrl.isNullOrEmpty() }
                .map { it.track?.artworkUrl ?: ""}
                .let { covers -> covers.subList(0, minOf(covers.size, 5)) }
                .toMutableList()
        playlist.timestampUpdated = Date()
        DBManager.instance.insertOrUpdateDocument(playlist)
        _playlist.value = playlist
    }

    fun updateFollowing(user: User, completion: (() -> Unit)? = null) {
        // Optimistic toggle: the fan count moves by one at once and is not reverted on error.
        // completion runs on the main thread whether the call succeeds or fails.
        user.isFollowed = !user.isFollowed
        user.countFans += if (user.isFollowed == false) -1 else 1
        RESTManager.instance.userSetFollowed(user.id, user.isFollowed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { it.printStackTrace(); completion?.invoke() },
                        onNext = { completion?.invoke() }
                )
                .addTo(disposableSubscription)
    }

    fun updatePlaylist() {
        playlist.value?.let {
            // Non-owners are stopped unless they are in editorIds, and a null editorIds also stops
            // them. Owners pass without editorIds being read.
            if ((it.ownerId != AppManager.instance.currentUserId) && (!(it.editorIds?:return).contains(AppManager.instance.currentUserId?:""))) return
            // Unlike the other edits, the database is written only after the server accepts the
            // update.
            RESTManager.instance.updatePlaylist(it).subscribeBy(
                    onError = { updateErr -> updateErr.printStackTrace() },
                    onNext = { _ -> DBManager.instance.insertOrUpdateDocument(it) }
            )
            .addTo(disposableSubscription)
        }
    }

    fun updatePlaylistPrivacy() {
        playlist.value?.let {
            // Any value other than the PUBLIC type becomes PUBLIC.
            it.privacyMode = if (it.privacyMode == PrivacyMode.PUBLIC.type) PrivacyMode.PRIVATE.type else PrivacyMode.PUBLIC.type
            DBManager.instance.insertOrUpdateDocument(it)
            RESTManager.instance.updatePlaylistPrivacy(it.id, PrivacyMode.fromType(it.privacyMode)).subscribeBy(
                    onError = { error -> error.printStackTrace() },
                    onNext = { }
            )
                    .addTo(disposableSubscription)
        }
        _playlist.value = _playlist.value
    }

    val playlist = MutableLiveData<Playlist>()

    /**
     * Set by the three load methods; loadPlaylistLocally leaves it unchanged.
     */
    var playlistType: PlaylistLoadType  = PlaylistLoadType.EXISTING

    enum class PlaylistLoadType {
        EXISTING, EXTERNAL, GENERATED
    }

    /**
     * Points to the same MutableLiveData as playlist, so writing to either one updates the same
     * observers.
     */
    private val _playlist = playlist

}
