/*
 * Keeps a user's playlist list, playlist count, loading flag and add-mode state as LiveData tied
 * to a lifecycle owner. It fills them from the local database for the current user and from the
 * REST server for other users. Observers registered in init react to changes in add mode and user
 * id, so setPlaylistUser decides which source is used. Server results are observed on the main
 * thread, and several of their subscriptions are collected for disposal in onCleared. Mutations
 * come back as Observables built by separate closure classes, and updatePlaylist writes the local
 * cache before sending the change to the server.
 */
package co.lanvabex.sequences.profile.user

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import co.lanvabex.R
import co.lanvabex.global.extensions.Optional
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistMeta
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.ArrayList
import java.util.Date
import java.util.UUID

class UserPlaylistsViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner): ViewModel() {

    /**
     * Collects subscriptions so that onCleared can dispose them together.
     */
    internal val disposableSubscription = CompositeDisposable()
    /**
     * Decides in loadUserPlaylistsFromServer whether to fetch full playlists or only their count.
     */
    private var loadPlaylistData = true

    val playlists = MutableLiveData<List<PlaylistMeta>>()
    val isInAddMode = MutableLiveData<Boolean>()
    val trackToAdd = MutableLiveData<Track>()
    val userId = MutableLiveData<String?>()
    val isLoadingPlaylists = MutableLiveData<Boolean>()
    val playlistCount = MutableLiveData<Long>()

    init {
        // Turning add mode on reloads from the cache so that the add-mode filter in
        // loadUserPlaylistsFromCache applies; turning it off reloads nothing.
        isInAddMode.observe(lifecycleOwner, Observer {
            if(it) {
                loadUserPlaylistsFromCache()
            }
        })

        // A null id is ignored; the current user's playlists come from the local database and
        // anyone else's from the server.
        userId.observe(lifecycleOwner, Observer {
            when {
                it == null -> return@Observer
                it == AppManager.instance.currentUserId -> loadUserPlaylistsFromCache()
                else -> loadUserPlaylistsFromServer()
            }
        })
    }

    /**
     * Observable.create defers the work to the closure, so nothing happens until the returned
     * Observable is subscribed.
     */
    fun addTrackToPlaylist(playlistId: String, track: Track? = null): Observable<PlaylistTrackAddResult> {
        return Observable.create(UserPlaylistsViewModelAddTrackToPlaylistClosure(this, track, playlistId))
    }

    fun createPlaylist(title: String): Observable<Playlist> {
        return Observable.create (UserPlaylistsViewModelCreatePlaylistClosure(this, title))
    }

    fun deletePlaylist(playlistId: String, secondaryId: String? = null): Observable<Boolean> {
        return Observable.create(UserPlaylistsViewModelDeletePlaylistClosure(this, secondaryId, playlistId))
    }

    /**
     * Each emission of the server join call is switched into the Observable that the closure
     * builds.
     */
    fun joinSocialPlaylist(shareId: String, playlistId: String): Observable<Optional<Playlist>> =
            RESTManager.instance.joinSocialPlaylist(shareId, playlistId).switchMap(
                    UserPlaylistsViewModelJoinSocialPlaylistClosure(this, playlistId))

    /**
     * Pages through playlist changes since lastLoadTime, storing each non-empty page in the
     * database and recursing with page + 1 until a page comes back empty.
     */
    fun loadPlaylistUpdates(lastLoadTime: Long = AppManager.instance.lastPlaylistLoadTime, page: Int = 0) {
        RESTManager.instance.loadAllPlaylists(lastLoadTime, page).observeOn(AndroidSchedulers.mainThread()).subscribeBy (
                onNext = {playlistUpdates ->

                    if(playlistUpdates.isNotEmpty()) {
                        // Takes the last update's time in milliseconds, or 0 when it is missing,
                        // and stores it in seconds; for example, 5000 ms becomes 5.
                        AppManager.instance.lastPlaylistLoadTime = (playlistUpdates.map { it.timestampUpdated?.time ?: 0 }.lastOrNull() ?: 0) / 1000
                        DBManager.instance.insertOrUpdateDocument(*playlistUpdates.toTypedArray())
                        // The next page keeps the original lastLoadTime, so every page belongs to
                        // the same query window.
                        loadPlaylistUpdates(lastLoadTime, page + 1)
                    } else {
                        // An empty page ends the paging, and the marker becomes the current time
                        // in seconds.
                        AppManager.instance.lastPlaylistLoadTime = System.currentTimeMillis() / 1000
                    }

                    loadUserPlaylistsFromCache()
                },
                onError = {
                    it.printStackTrace()
                    loadUserPlaylistsFromCache()
                }).addTo(disposableSubscription)
    }

    /**
     * Reads every cached playlist synchronously, so the loading flag is set to true and back to
     * false within this one call.
     */
    fun loadUserPlaylistsFromCache() {
        isLoadingPlaylists.value = true

        val userPlaylists = ArrayList<PlaylistMeta>()
        DBManager.instance.find<Playlist, PlaylistMeta>().forEach {playlistMeta ->
            // In add mode, skip syncing playlists and others' playlists that aren't social
            if(isInAddMode.value == true) {
                if((playlistMeta.ownerId != AppManager.instance.currentUserId && !playlistMeta.isSocial()) || playlistMeta.isSyncing) {
                    return@forEach
                }
            }
            userPlaylists.add(playlistMeta)
        }

        // The comparator closure defines the order; toList gives the LiveData its own list.
        playlists.value = userPlaylists.sortedWith(UserPlaylistsViewModelLoadUserPlaylistsFromCacheInlinedSortedByClosure()).toList()
        // The count is derived from the list just set, and falls back to 0 if that list is null.
        playlistCount.value = playlists.value?.size?.toLong() ?: 0
        isLoadingPlaylists.value = false
    }

    fun loadUserPlaylistsFromServer() {
        // Clears the list first so that the previous user's playlists are not shown while loading.
        playlists.value = arrayListOf()
        isLoadingPlaylists.value = true

        userId.value?.let {userId ->
            if(loadPlaylistData) {
                // The full fetch maps each raw playlist field by field into a PlaylistMeta,
                // copying editorIds into a mutable list.
                RESTManager.instance.getPlaylistsForUser(userId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                        onNext = {response ->
                            playlists.value = response.map {rawPlaylist ->
                                PlaylistMeta(rawPlaylist.id, rawPlaylist.title,
                                        rawPlaylist.timestampCreated, rawPlaylist.timestampUpdated, rawPlaylist.privacyMode,
                                        rawPlaylist.duration, rawPlaylist.trackCovers, rawPlaylist.countTracks, rawPlaylist.countFollowers,
                                        rawPlaylist.isFollowed, rawPlaylist.musicProviderId, rawPlaylist.musicProviderPlaylistId, rawPlaylist.ownerId,
                                        rawPlaylist.owner, rawPlaylist.editorIds?.toMutableList(), rawPlaylist.isSyncing)
                            }.toList()
                            isLoadingPlaylists.value = false
                            playlistCount.value = playlists.value?.size?.toLong() ?: 0
                        },
                        onError = {
                            it.printStackTrace()
                            isLoadingPlaylists.value = false
                        }).addTo(disposableSubscription)
            } else {
                // On the count-only path the list stays empty; only the count is set, and a
                // failure sets it to 0.
                RESTManager.instance.getPlaylistCountForUser(userId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                        onNext = {
                            playlistCount.value = it
                            isLoadingPlaylists.value = false
                        },
                        onError = {
                            it.printStackTrace()
                            playlistCount.value = 0
                            isLoadingPlaylists.value = false
                        })

            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending callbacks from writing to LiveData after the ViewModel is
        // cleared.
        disposableSubscription.dispose()
    }

    /**
     * The success and error handlers are closure classes that receive this ViewModel.
     */
    fun pollForSyncedPlaylists() {
        RESTManager.instance.pollPlaylistSyncCount().subscribeBy (
                onNext = UserPlaylistsViewModelPollForSyncedPlaylistsClosure2(this),
                onError = UserPlaylistsViewModelPollForSyncedPlaylistsClosure(this)
        ).addTo(disposableSubscription)
    }

    /**
     * Looks up a cached playlist by both the provider id and that provider's own playlist id.
     */
    fun providerPlaylistFromCache(providerId: Int, providerPlaylistId: String) =
            DBManager.instance.firstOrDefault<Playlist>(
                    "musicProviderId" to providerId,
                    "musicProviderPlaylistId" to providerPlaylistId
            )

    fun providerPlaylistsFromCache(providerId: Int) =
            DBManager.instance.find<Playlist>("musicProviderId" to providerId)

    fun reloadPlaylistsForUser(userId: String) {
        when(userId) {
            // An empty id is treated the same as the current user and loads from the cache.
            AppManager.instance.currentUserId, "" -> loadUserPlaylistsFromCache()
            else -> loadUserPlaylistsFromServer()
        }
    }

    fun setPlaylistFollowed(playlistId: String, isFollowed: Boolean): Observable<Boolean> {
        return Observable.create(UserPlaylistsViewModelSetPlaylistFollowedClosure(this, isFollowed, playlistId))
    }

    /**
     * loadData must be stored before userId changes, because setting userId can fire the observer,
     * and that path reads loadPlaylistData.
     */
    fun setPlaylistUser(userId: String?, loadData: Boolean = true) {
        this.loadPlaylistData = loadData
        this.userId.value = userId
    }

    fun shuffleAllPlaylists() {
        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SHUFFLE_ALL)

        // Shuffle the tracks of all playlists and keep the first 100
        val allTracks = DBManager.instance.find<Playlist>()
                .filter { it.playlistTracks != null && it.playlistTracks?.isNotEmpty() == true }
                .flatMap { playlist -> playlist.playlistTracks ?: arrayListOf() }
                .shuffled()
                .mapIndexed { index, playlistTrack ->
                    playlistTrack.order = index
                    // Order is reassigned before take(100), so the kept tracks are numbered 0 to
                    // 99 in shuffled order; for example, 250 tracks get orders 0 to 249, and only
                    // 0 to 99 are kept.
                    playlistTrack
                }
                .take(100)

        // Play the list
        MusicPlayerManager.instance.playTrack(Playlist(UUID.randomUUID().toString(), context.getString(R.string.playlist_shuffled)).apply {
            // The shuffled playlist gets a random id and a localized title, and it is handed to
            // the player without being saved to the database.
            playlistTracks = allTracks.toMutableList()
        })
    }

    /**
     * Outcomes of adding a track; the add-track error handler emits ERROR_TRACK_UNPARSABLE.
     */
    enum class PlaylistTrackAddResult {
        SUCCESS,
        ERROR_TRACK_EXISTS,
        ERROR_TRACK_UNPARSABLE,
        ERROR_UNKNOWN
    }

    fun updatePlaylist(playlist: Playlist, tracks: List<Track>) {
        // Replaces every existing entry, and each track's order is its index in tracks, starting
        // at 0.
        playlist.playlistTracks = tracks.mapIndexed { index, track -> PlaylistTrack(playlist.id, track.id, index, track = track) }.toMutableList()
        playlist.countTracks = tracks.size.toLong()
        // Duration is the sum of the tracks' average durations, and it is 0 for an empty list.
        playlist.duration = tracks.map { it.averageDuration }.sum()
        playlist.trackCovers = tracks.filter { !it.artworkUrl.isNullOrEmpty() }
                .map { it.artworkUrl ?: "" }
                .let {
                    // Keeps at most five covers; for example, 8 artwork URLs give the first 5,
                    // while 3 give all 3.
                    it.subList(0, Math.min(it.size, 5))
                }.toList()
        // The timestamp is set before caching, so the database and the server receive the same
        // value.
        playlist.timestampUpdated = Date()

        // Update local cache.
        DBManager.instance.insertOrUpdateDocument(playlist)

        // Update server.
        RESTManager.instance.updatePlaylist(playlist).subscribeBy(
                onNext = UserPlaylistsViewModelUpdatePlaylistClosure4,
                onError = UserPlaylistsViewModelUpdatePlaylistClosure3
        ).addTo(disposableSubscription)
    }
}
