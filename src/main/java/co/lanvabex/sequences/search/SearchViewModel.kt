/*
 * Turns typed query text into track, playlist and user search results and exposes them as LiveData
 * for a screen bound to lifecycleOwner. Text pushed into searchPublishSubject feeds four
 * separately debounced pipelines: one resets results for short queries, and one each searches
 * users, playlists and music providers. In each search pipeline, switchMap drops the previous
 * in-flight request when a newer query arrives. searchStatus holds a searching flag per
 * SearchType, written through setSearching, and searchingProviders drives the MUSIC flag. All Rx
 * subscriptions go into disposableSubscription, which onCleared disposes.
 */
package co.lanvabex.sequences.search

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import co.lanvabex.R
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.PlaylistMeta
import co.lanvabex.models.Track
import co.lanvabex.models.User
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class SearchViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner)
    : ViewModel() {

    /**
     * Each constant carries an integer code so a type can be rebuilt from a stored Int.
     */
    enum class SearchType(val type: Int) {
        MUSIC(0), USERS(1);

        companion object {
            /**
             * Scans every constant for a matching code and falls back to MUSIC for unknown codes,
             * so fromType(7) returns MUSIC.
             */
            fun fromType(type: Int) : SearchType {
                for (value in SearchType.values()) {
                    if(value.type == type) return value
                }
                return MUSIC
            }
        }

        fun getTypeName(context: Context) = when(this) {
            MUSIC -> context.getString(R.string.search_type_music)
            USERS -> context.getString(R.string.search_type_users)
        }
    }

    /**
     * Count of provider searches still unanswered for the current music query; it starts at the
     * number of searchable providers and drops by one per result.
     */
    internal var currentlySearchingProviders = 0
    var targetPlaylistId: String? = null
    /**
     * Last debounced query text, or an empty string when the emitted value is null.
     */
    internal var currentSearchQuery = ""

    /**
     * Collects discover users across every emission and is only ever appended to; it is the
     * default user list while no user query is active.
     */
    private val preloadedUsers: MutableList<User> = mutableListOf()

    val disposableSubscription = CompositeDisposable()
    /**
     * Callers push raw query text here; every pipeline applies its own 500 ms debounce on the main
     * thread.
     */
    val searchPublishSubject: PublishSubject<String> = PublishSubject.create()

    val searchingProviders = MutableLiveData<Int>()
    /**
     * Maps each provider to its tracks; code mutates this map in place and then reassigns it so
     * observers are notified.
     */
    val searchResults = MutableLiveData<MutableMap<MusicProviderInterface, List<Track>>>()
    val playlistResults = MutableLiveData<List<PlaylistMeta>>()
    val userResults = MutableLiveData<List<User>>()
    val searchType = MutableLiveData<SearchType>()

    val searchStatus = MutableLiveData<MutableMap<SearchType, Boolean>>()

    /**
     * searchStatus must exist and searchType must be MUSIC before the bindings run, because the
     * pipelines read both.
     */
    init {
        initializeSearchStatus()
        searchType.value = SearchType.MUSIC
        searchResults.value = mutableMapOf()
        initializeBindings()

        // Update user results on new users loaded
        RESTManager.instance.getDiscoverSearchUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { it.printStackTrace() },
                        onNext = { users ->
                            users.value?.let {
                                preloadedUsers.addAll(it)
                                // Preloaded users are shown only while no user search runs, so
                                // live search results are not overwritten; a copy is published.
                                if (!isSearching(SearchType.USERS))
                                    userResults.value = preloadedUsers.toMutableList()
                            }
                        }
                )
                .addTo(disposableSubscription)
    }

    private fun initializeBindings() {
        searchPublishSubject
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe {
                    currentSearchQuery = it ?: ""
                    // A query of at most one character, such as "a", resets users to the preloaded
                    // list and empties playlists and tracks.
                    if (currentSearchQuery.length <= 1) {
                        userResults.value = preloadedUsers
                        playlistResults.value = mutableListOf()
                        searchResults.value = searchResults.value?.apply { clear() } ?: mutableMapOf()
                    }
                }.addTo(disposableSubscription)

        // MUSIC counts as searching while any provider has not answered, e.g. 2 gives true and 0
        // gives false.
        searchingProviders.observe(lifecycleOwner, Observer {
            setSearching(SearchType.MUSIC, it > 0)
        })

        searchType.observe(lifecycleOwner, SearchViewModelInitializeBindingsClosure3(this))

        // The user pipeline starts from a filtered query; errors from searchUsers become the value
        // from SearchViewModelInitializeBindingsClosure5x1, and each result clears the USERS flag
        // and replaces userResults.
        searchPublishSubject
            .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .filter(SearchViewModelInitializeBindingsClosure4)
            .distinctUntilChanged()
            .switchMap {
                // Earlier user results are cleared before every new query, whatever the search
                // type.
                userResults.value = mutableListOf()
                if (searchType.value == SearchType.USERS) {
                    setSearching(SearchType.USERS, true)
                    return@switchMap RESTManager.instance.searchUsers(it)
                        .onErrorReturn(SearchViewModelInitializeBindingsClosure5x1)
                } else {
                    // Outside USERS mode the flag is cleared and nothing is emitted, so the
                    // subscriber never runs.
                    setSearching(SearchType.USERS, false)
                    userResults.value = mutableListOf()
                    return@switchMap Observable.empty<List<User>>()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    setSearching(SearchType.USERS, false)
                    userResults.value = mutableListOf()
                },
                onNext = { users ->
                    setSearching(SearchType.USERS, false)
                    userResults.value = users
                })
            .addTo(disposableSubscription)

        // The playlist pipeline replaces playlistResults with each result and empties it on error.
        searchPublishSubject
            .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .filter(SearchViewModelInitializeBindingsClosure8)
            .distinctUntilChanged()
            .switchMap {
                playlistResults.value = mutableListOf()
                // Playlists are searched only in MUSIC mode and only while targetPlaylistId is
                // null.
                return@switchMap if(searchType.value == SearchType.MUSIC && targetPlaylistId == null) {
                    RESTManager.instance.searchPlaylists(it)
                        .onErrorReturn(SearchViewModelInitializeBindingsClosure9x1)
                } else {
                    playlistResults.value = mutableListOf()
                    Observable.empty<List<PlaylistMeta>>()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    playlistResults.value = mutableListOf()
                },
                onNext = {
                    playlistResults.value = it
                })
            .addTo(disposableSubscription)

        // The track pipeline ignores queries whose trimmed length is at most one, so " a " is
        // dropped.
        searchPublishSubject
            .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .filter { it.trim().length > 1 }
            .distinctUntilChanged()
            .switchMap {
                if (searchType.value == SearchType.MUSIC) {
                    setSearching(SearchType.MUSIC, true)
                    searchResults.value?.clear()
                    // Reassigning the same map after clearing it is what makes observers see the
                    // empty result.
                    searchResults.value = searchResults.value

                    // If three providers are searchable, the count starts at 3, falls to 1 after
                    // two results and is set to 0 when the provider stream completes, which clears
                    // the MUSIC flag through the observer on searchingProviders.
                    currentlySearchingProviders = MusicProvidersManager.instance.getSearchableMusicProvidersSorted().size
                    searchingProviders.value = currentlySearchingProviders
                    // Emits one provider-and-tracks pair per provider; each pair is put into
                    // searchResults under its provider.
                    return@switchMap MusicProvidersManager.instance.searchProviders(it)
                } else {
                    setSearching(SearchType.MUSIC, false)
                    // Switching away from MUSIC replaces the track map with a new empty one.
                    searchResults.value = mutableMapOf()
                    return@switchMap Observable.empty<Pair<MusicProviderInterface, List<Track>>>()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    currentlySearchingProviders--
                    searchingProviders.value = searchingProviders.value?.minus(1) ?: 1 - 1
                    it.message
                },
                onComplete = {
                    currentlySearchingProviders = 0
                    searchingProviders.value = 0
                },
                onNext = {
                    "SEARCH-" + it.first.type.providerName
                    it.second.map { it.name }.toString()

                    currentlySearchingProviders--
                    searchingProviders.value = currentlySearchingProviders

                    searchResults.value?.put(it.first, it.second)
                    searchResults.value = searchResults.value
                })
            .addTo(disposableSubscription)
    }

    /**
     * Creates both flags as false when the map is missing or empty, and returns whatever map is
     * current.
     */
    private fun initializeSearchStatus(): MutableMap<SearchType, Boolean> {
        if(searchStatus.value == null || searchStatus.value!!.isEmpty()) {
            searchStatus.value = mutableMapOf<SearchType, Boolean>().apply {
                put(SearchType.MUSIC, false)
                put(SearchType.USERS, false)
            }
        }
        return searchStatus.value!!
    }

    internal fun setSearching(searchType: SearchType, isSearching: Boolean) {
        // Mutates the current map in place and reassigns it so LiveData observers are notified.
        searchStatus.value = (searchStatus.value ?: initializeSearchStatus()).apply {
            this[searchType] = isSearching
        }
    }

    /**
     * A type with no entry counts as not searching.
     */
    fun isSearching(searchType: SearchType) = searchStatus.value?.get(searchType) ?: false
    /**
     * True when any type's flag is set, false when the map is absent.
     */
    fun isSearchingAny() = searchStatus.value?.any { it.value } ?: false

    override fun onCleared() {
        super.onCleared()
        // Disposing stops every Rx pipeline; the LiveData observers stay tied to lifecycleOwner.
        disposableSubscription.dispose()
    }
}
