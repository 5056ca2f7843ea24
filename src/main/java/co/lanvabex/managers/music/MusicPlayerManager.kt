/*
 * Coordinates playback of single tracks and playlists across music providers, and publishes the
 * current track, provider, playlist, index and player state as LiveData. Every play request
 * follows the same path: request audio focus, pause the current provider and set BUFFERING. It
 * then either starts a playable provider and notifies the REST backend, or first parses the track
 * or searches providers by name and retries. Live-session starts and joins are queued in fields
 * and fired by setPlayerState when a provider reports PLAYING; that call also starts a one-second
 * poll of position and duration. initialize must supply a Context before any play call, and every
 * Rx subscription is gathered in one CompositeDisposable.
 */
package co.lanvabex.managers.music

import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import co.lanvabex.R
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.LiveSession
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider
import co.lanvabex.sequences.global.splitview.SplitViewManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlinx.coroutines.launch

/**
 * Acts as its own LifecycleOwner: the init block moves the registry straight to STARTED, so every
 * observer registered with this owner stays active while the object lives.
 */
class MusicPlayerManager : LifecycleOwner {

    companion object {
        /**
         * One shared instance, created lazily on first access; calls such as instance.playTrack
         * and instance.setPlayerState inside the class reach this same object.
         */
        val instance: MusicPlayerManager by lazy(MusicPlayerManagerCompanionInstanceClosure2)
    }

    /**
     * Owner passed to every observe(...) call below; without the ON_START event in init those
     * observers would never receive values.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Compared against playbackPosition truncated to Long, which is in seconds since other code
     * multiplies it by 1000 for milliseconds; 4.9 truncates to 4 and goes to the previous track,
     * while 5.2 restarts the current one.
     */
    private val minPlaybackReverseTrack: Long = 5
    /**
     * Holds every Rx subscription made here; it is disposed only in finalize, so subscriptions
     * outlive individual tracks.
     */
    private val disposableSubscription = CompositeDisposable()

    /**
     * Must be set through initialize before playTrack (it builds the playlist title) or
     * requestAudioFocus run, otherwise the lateinit access throws.
     */
    private lateinit var context: Context

    /**
     * The same PlayerState object is mutated in place and then reassigned, because only the
     * assignment notifies observers; setShuffled is the one place that swaps in a copy.
     */
    val currentPlayerState = MutableLiveData<PlayerState>()
    val nowPlayingTrackProvider = MutableLiveData<TrackProvider>()
    val nowPlayingTrack = MutableLiveData<Track>()
    val nowPlayingPlaylist = MutableLiveData<Playlist>()
    /**
     * Holds the PlaylistTrack.order of the current track, not its list position; single-track
     * playback uses 0.
     */
    val nowPlayingTrackIndex = MutableLiveData<Int>()

    /**
     * Set by joinLiveSession before playback starts; while non-null, the single-track playTrack
     * does not queue a new session start, and setPlayerState consumes it on PLAYING.
     */
    internal var pendingLiveSessionJoin: LiveSession? = null
    /**
     * Track and provider to announce as a new live session once the provider first reports
     * PLAYING; setPlayerState fires it and then clears it.
     */
    private var pendingLiveSessionStart: Pair<Track, TrackProvider>? = null
    /**
     * setPlayerState subtracts this from the current time to compute playInitializationBuffer;
     * when null the buffer is 0, and the field is reset after each join.
     */
    var playTrackInitiated: Long? = null

    /* Audio Focus Vars */
    private var pausedDueToFocus: Boolean = false

    /**
     * Either loss kind pauses and sets the flag. A gain resumes only when that flag is set, so a
     * pause the user chose is not undone by regaining focus. AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
     * matches no branch, so playback continues unchanged.
     */
    private val audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    pause()
                    // Set after pause(), because pause does not touch the flag; resume() and both
                    // playTrack variants clear it.
                    pausedDueToFocus = true
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    pause()
                    pausedDueToFocus = true
                }
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // After a new playTrack call the flag is false, so a later gain does not
                    // resume the previous provider.
                    if (pausedDueToFocus) {
                        resume()
                    }
                }
            }
        }

    /**
     * Stored by seek and run once, with the current time, on the next PLAYING state; it is then
     * cleared.
     */
    private var seekCompletionCallback: ((Long) -> Unit)? = null
    /**
     * Repeating poll of the provider's position and duration; it exists only while the state is
     * PLAYING and is disposed on every other state.
     */
    private var metadataTimerTask: Disposable? = null

    init {
        // Both events are needed: LiveData delivers only to observers whose owner is at least
        // STARTED.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)

        // Must exist before any other call, because setPlayerState and seek silently do nothing
        // while the value is null.
        this.currentPlayerState.value = PlayerState()
        this.initializeSplitStateHandlers()

        // Derives liveState: no session gives NONE; a hosted session gives MASTER only when
        // listenerCount > 0 and NONE otherwise; any non-hosted session gives SLAVE. For example, a
        // hosted session with 0 listeners gives NONE, so prev and next act as in normal playback.
        LiveSessionSocketManager.instance.currentSessionHook.observe(this, Observer {session ->
            val state = this.currentPlayerState.value

            if (session == null) {
                state?.liveState = LiveState.NONE
            } else if (session.isMaster) {
                if (session.listenerCount > 0) {
                    state?.liveState = LiveState.MASTER
                } else {
                    state?.liveState = LiveState.NONE
                }
            } else {
                state?.liveState = LiveState.SLAVE
            }

            // Reassigned so observers of the player state see the new liveState.
            this.currentPlayerState.value = state
        })
    }

    /**
     * Cleanup depends on garbage collection rather than an explicit call, so subscriptions and
     * observers stay alive while the instance is reachable.
     */
    protected fun finalize() {
        this.disposableSubscription.dispose()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    fun initialize(context: Context) {
        this.context = context
    }

    // ** HANDLERS & DATA OBSERVATION ** //

    private fun initializeSplitStateHandlers() {
        // Both observers are bound to this always-started owner, so they run on every change of
        // track or provider.
        nowPlayingTrack.observe(this, MusicPlayerManagerInitializeSplitStateHandlersClosure)
        nowPlayingTrackProvider.observe(this, MusicPlayerManagerInitializeSplitStateHandlersClosure2)
    }

    private fun pausePlayingProviders() {
        // Provider id falls back to 0 when nothing is playing; the null-safe lookup makes a
        // missing provider a no-op.
        MusicProvidersManager.instance.getProviderById((this.nowPlayingTrackProvider.value?.providerId ?: 0))?.pause()
    }

    private fun requestAudioFocus() {
        val audioManager = this@MusicPlayerManager.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Asks for permanent focus on the music stream, using the shared listener that pauses and
        // resumes.
        audioManager.requestAudioFocus(this.audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    /**
     * Does nothing when the session has no track. The pending join is stored before playTrack so
     * no new session start is queued; the socket join itself waits for PLAYING in setPlayerState.
     */
    fun joinLiveSession(liveSession: LiveSession) {
        liveSession.track?.let {
            this.pendingLiveSessionJoin = liveSession

            instance.playTrack(liveSession.track, MusicProvidersManager.MusicProviderType.from(liveSession.providerId))
            LiveSessionSocketManager.instance.startListeningForConnectedLiveSession(isMaster = false, liveSession =  liveSession)
            SplitViewManager.instance.setExpandLevel(SplitViewManager.ExpandLevel.EXPANDED)
        }
    }

    /**
     * With no session given, it stops both the slave and the master listener; otherwise it stops
     * only the one matching the session's role.
     */
    fun leaveLiveSession(liveSession: LiveSession? = null) {
        if (liveSession == null) {
            LiveSessionSocketManager.instance.stopEventStreamListener(LiveSessionSocketManager.LiveSessionHookType.SLAVE)
            LiveSessionSocketManager.instance.stopEventStreamListener(LiveSessionSocketManager.LiveSessionHookType.MASTER)
        } else {
            LiveSessionSocketManager.instance.stopEventStreamListener(if (liveSession.isMaster) LiveSessionSocketManager.LiveSessionHookType.MASTER else LiveSessionSocketManager.LiveSessionHookType.SLAVE)
        }
    }

    /* ** PLAYLIST HANDLING ** */
    fun loadRelatedTracksToPlaylist(relatedProvider: TrackProvider? = null) {
        // Falls back to the current provider; when both are null, nothing is loaded.
        val provider = relatedProvider ?: this.nowPlayingTrackProvider.value
        provider?.let {
            // Errors are turned into an empty list, so a failed load reaches onNext as empty and
            // leaves the playlist unchanged.
            MusicProvidersManager.instance.getProviderById(provider.providerId)?.loadRelatedTracks(provider, this.nowPlayingTrack.value)
                ?.doOnError(MusicPlayerManagerLoadRelatedTracksToPlaylistClosure1x1)
                ?.onErrorReturnItem(ArrayList())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeBy(onError = MusicPlayerManagerLoadRelatedTracksToPlaylistClosure1x2,
                              onNext = { recTracks ->
                                  if (recTracks.isNotEmpty()) {
                                      val playlist = this.nowPlayingPlaylist.value

                                      if (playlist != null) {
                                          // New entries get orders starting at 1, whatever orders
                                          // already exist; after a single-track start, whose seed
                                          // has order 0, three related tracks become orders 1, 2
                                          // and 3, which next() then walks.
                                          playlist.playlistTracks?.addAll(recTracks.mapIndexed { i, it ->
                                              PlaylistTrack(playlist.id, it.id, (i + 1), track = it)
                                          })

                                          // The list was changed in place, so reassigning the same
                                          // playlist is what notifies observers.
                                          this.nowPlayingPlaylist.value = playlist
                                      }
                                  }
                              })
                ?.addTo(this@MusicPlayerManager.disposableSubscription)
        }
    }

    fun prev() {
        // Going back while listening to a session leaves and stops that session first.
        if (this.currentPlayerState.value?.liveState == LiveState.SLAVE) {
            this.leaveLiveSession(LiveSessionSocketManager.instance.currentSessionHook.value)
            LiveSessionSocketManager.instance.stopLiveSession()
        }

        // Position 7.3 truncates to 7, which is at least 5, so the track restarts; 3.9 truncates
        // to 3 and moves to the previous track.
        if ((this.currentPlayerState.value?.playbackPosition?.toLong() ?: 0) >= this.minPlaybackReverseTrack) {
            this@MusicPlayerManager.seek(0.0)
        } else {
            // Unshuffled, the target is the current order minus 1, floored at 0: index 3 gives 2,
            // and the last track in sortedTracks with order at most 2 plays. Shuffled, it takes
            // the current order's position in shuffledTrackIndexes minus 1 and plays the track
            // whose order is the entry there. An order that is not found gives -1 - 1 = -2, which
            // is floored to 0.
            this.nowPlayingPlaylist.value?.let { playlist ->
                val direction = (if ((this.currentPlayerState.value?.isShuffled == true)) (this.currentPlayerState.value?.shuffledTrackIndexes?.indexOfFirst { it == (this.nowPlayingTrackIndex.value ?: 1) } ?: 0) else (this.nowPlayingTrackIndex.value ?: 1)) - 1
                val prevPosition = max(0, direction)

                playlist.sortedTracks.reversed().firstOrNull { if ((this.currentPlayerState.value?.isShuffled == true)) it.order == this.currentPlayerState.value?.shuffledTrackIndexes?.get(prevPosition) else it.order <= prevPosition }?.let {
                    // ignoreShuffle = true makes playTrack play this exact track instead of a
                    // random one.
                    instance.playTrack(playlist, it, ignoreShuffle = true)
                }
            }
        }

        return
    }

    fun next(userInitiated: Boolean = false) {
        // An automatic advance while listening to a session only marks PENDING_TRACK, waiting for
        // the session to supply the next track; a user-initiated advance leaves the session below.
        if (!userInitiated && this.currentPlayerState.value?.liveState == LiveState.SLAVE) {
            this.setPlayerState(PlayState.PENDING_TRACK)
            return
        }

        if (this.currentPlayerState.value?.liveState == LiveState.SLAVE) {
            this.leaveLiveSession(LiveSessionSocketManager.instance.currentSessionHook.value)
            LiveSessionSocketManager.instance.stopLiveSession()
        }

        // The target is the current order plus 1, or in shuffle mode the current position in
        // shuffledTrackIndexes plus 1; with indexes [4, 0, 2] and current order 0, the position is
        // 1, so the target is 2 and the track with order 2 plays.
        this.nowPlayingPlaylist.value?.let { playlist ->
            val direction = (if ((this.currentPlayerState.value?.isShuffled == true)) (this.currentPlayerState.value?.shuffledTrackIndexes?.indexOfFirst { it == (this.nowPlayingTrackIndex.value ?: 0) } ?: 0) else (this.nowPlayingTrackIndex.value ?: 0)) + 1

            // When the shuffled list is no longer than the target, it falls back to the first
            // track with order at least the target. If no track matches, the current provider is
            // paused and playback ends.
            playlist.sortedTracks.firstOrNull { if ((this.currentPlayerState.value?.isShuffled == true) && (this@MusicPlayerManager.currentPlayerState.value?.shuffledTrackIndexes?.size ?: 0) > direction) it.order == this@MusicPlayerManager.currentPlayerState.value?.shuffledTrackIndexes?.get(direction) else it.order >= direction }?.let {
                instance.playTrack(playlist, it, ignoreShuffle = true)
            } ?: instance.pausePlayingProviders()
        }

        return
    }

    fun pause() {
        this.nowPlayingTrackProvider.value?.let {
            // State is set first; PAUSED disposes the metadata poll in setPlayerState.
            this.setPlayerState(PlayState.PAUSED)

            MusicProvidersManager.instance.getProviderByType(MusicProvidersManager.MusicProviderType.from(it.providerId))?.pause()

            // Pausing also ends any live session, whether hosted or joined.
            this.leaveLiveSession(LiveSessionSocketManager.instance.currentSessionHook.value)
            LiveSessionSocketManager.instance.stopLiveSession()
        }
    }

    /**
     * Single-track entry point: it wraps the track in a fresh one-entry playlist. When the track
     * has no playable provider, it parses it through the backend, then searches providers by name.
     */
    fun playTrack(track: Track,
                  specificProvider: MusicProvidersManager.MusicProviderType? = null,
                  forcedByLive: Boolean = false,
                  alreadyParsed: Boolean = false) {
        this.pausedDueToFocus = false

        this.requestAudioFocus()
        this.pausePlayingProviders()

        // A new single-track playlist starts unshuffled.
        this.setShuffled(false)

        // A play started by the session itself (forcedByLive) keeps the slave connection; any
        // other play leaves it.
        if (!forcedByLive && this.currentPlayerState.value?.liveState == LiveState.SLAVE) {
            this.leaveLiveSession(LiveSessionSocketManager.instance.currentSessionHook.value)
            LiveSessionSocketManager.instance.stopLiveSession()
        }

        // BUFFERING also stops the metadata poll until the provider reports PLAYING.
        instance.setPlayerState(PlayState.BUFFERING)

        track.getPlayableProvider(specificProvider)?.let {
            // The old playlist and index are cleared before the new provider and track are
            // published, so observers never pair the new track with the old playlist.
            this.nowPlayingPlaylist.value = null
            this.nowPlayingTrackIndex.value = null
            this.nowPlayingTrackProvider.value = it
            this.nowPlayingTrack.value = track
            var isLiveSession = false

            // A new session start is queued only when not listening, not joining, not forced, and
            // the track has a non-empty id.
            if (this.currentPlayerState.value?.liveState != LiveState.SLAVE && this.pendingLiveSessionJoin == null && !forcedByLive && track.id.isNotEmpty()) {
                isLiveSession = true
                this.pendingLiveSessionStart = Pair(track, it)
            }

            // Captured now because setPlayerState clears pendingLiveSessionJoin on PLAYING,
            // possibly before the backend responds.
            val isJoiningLiveSession = this.pendingLiveSessionJoin != null

            AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.PLAY_SONG)

            MusicProvidersManager.instance.getProviderById(it.providerId)?.playTrack(it)
            RESTManager.instance.trackNotifyPlaying(track = track, provider = it)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = MusicPlayerManagerPlayTrackClosure,
                             onNext = { optTrack ->
                                 val trackData = optTrack.value
                                 if (trackData != null) {
                                     // Runs only when no start was queued and the play was neither
                                     // forced nor joining, for example a track with an empty id;
                                     // it uses the track data returned by the backend.
                                     if (!isLiveSession && !forcedByLive && !isJoiningLiveSession) {
                                         LiveSessionSocketManager.instance.startLiveSession(track = trackData,
                                                 trackProvider = it,
                                                 timestampStart = System.currentTimeMillis())
                                     }

                                     // The backend's track replaces the local one so observers get
                                     // its data.
                                     this.nowPlayingTrack.value = trackData
                                 }
                             })
                .addTo(this.disposableSubscription)

            /* Generate Playlist To Additional Tracks */
            val playlist = Playlist(id = UUID.randomUUID().toString(),
                                    title = this.context.getString(R.string.now_playing))
            // The seed entry gets order 0, matching the index set below.
            playlist.playlistTracks = mutableListOf(PlaylistTrack(playlist.id, track.id, 0, track = track))

            // Runs in GlobalScope on the main dispatcher, so it is not cancelled with this
            // manager's disposables. Because Dispatchers.Main dispatches, the block starts only
            // after this method returns, when the playlist and index below are already set.
            kotlinx.coroutines.GlobalScope.launch (kotlinx.coroutines.Dispatchers.Main, block = MusicPlayerManagerPlayTrackClosure3(this))

            this.nowPlayingPlaylist.value = playlist
            this.nowPlayingTrackIndex.value = 0
        } ?: run {
            if (alreadyParsed) {
                // One flag shared by the takeWhile predicate and both handlers, so they all see
                // the same found state.
                val foundTrack = AtomicReference<Boolean?>(false)

                MusicProvidersManager.instance.searchProviders(track.fullTrackName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeWhile(MusicPlayerManagerPlayTrackClosure4(foundTrack))
                    .subscribeBy(onError = MusicPlayerManagerPlayTrackClosure5,
                                 onComplete = MusicPlayerManagerPlayTrackClosure7(foundTrack),
                                 onNext = MusicPlayerManagerPlayTrackClosure6(foundTrack, forcedByLive))
                    .addTo(this.disposableSubscription)
            } else {
                // The retry always passes alreadyParsed = true, with the parsed track or the
                // original one, so a second call goes either to a provider or to the provider
                // search and never parses again.
                RESTManager.instance.trackParse(track)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = MusicPlayerManagerPlayTrackClosure8,
                                 onNext = {
                                     if (it.value != null) {
                                         this.playTrack(it.value!!, specificProvider, forcedByLive, true)
                                     } else {
                                         this.playTrack(track, specificProvider, forcedByLive, true)
                                     }
                                 })
                    .addTo(this.disposableSubscription)
            }
        }

        return
    }

    /**
     * Clears the focus flag so a later gain does not call resume twice. The session restarts with
     * the position truncated before scaling: 42.7 s gives an offset of 42000 ms.
     */
    fun resume() {
        this.pausedDueToFocus = false

        val provider = this.nowPlayingTrackProvider.value

        provider?.let {
            MusicProvidersManager.instance.getProviderByType(MusicProvidersManager.MusicProviderType.from(it.providerId))?.resume()

            this.nowPlayingTrack.value?.let {
                LiveSessionSocketManager.instance.startLiveSession(track = it,
                                                                   trackProvider = provider,
                                                                   timestampStart = System.currentTimeMillis(),
                                                                   offset = (this.currentPlayerState.value?.playbackPosition ?: 0f).toLong() * 1000)
            }
        }
    }

    fun seek(position: Double, updateSession: Boolean = false, completion: ((start: Long, duration: Long) -> Unit)? = null) {
        // A user seek while listening to a session leaves it and returns without moving playback.
        if (updateSession && this.currentPlayerState.value?.liveState == LiveState.SLAVE) {
            this.leaveLiveSession(LiveSessionSocketManager.instance.currentSessionHook.value)
            LiveSessionSocketManager.instance.stopLiveSession()
            return
        }

        val provider = this.nowPlayingTrackProvider.value

        provider?.let {
            this.currentPlayerState.value?.let { playerState ->
                playerState.playbackPosition = position.toFloat()
                this.currentPlayerState.value = playerState
            }

            // A hosted session restarts with its start time moved back by the position: at 30.5 s
            // the start is now minus 30000 ms, and the offset is 0.
            if (updateSession && this.currentPlayerState.value?.liveState != LiveState.SLAVE) {
                this.nowPlayingTrack.value?.let {
                    LiveSessionSocketManager.instance.startLiveSession(
                        track = it,
                        trackProvider = provider,
                        timestampStart = System.currentTimeMillis() - ((this.currentPlayerState.value?.playbackPosition
                            ?: 0f).toLong() * 1000),
                        offset = 0
                    )
                }
            }

            // Overwrites any earlier pending callback, so only the latest seek's completion runs
            // when PLAYING arrives.
            this.seekCompletionCallback = MusicPlayerManagerSeekInlinedApplyLambda1(System.currentTimeMillis(), this, position, updateSession, completion)

            MusicProvidersManager.instance.getProviderByType(MusicProvidersManager.MusicProviderType.from(it.providerId))?.seek(position)
        }
    }

    /**
     * Mutates the shared state object and reassigns it at the end; it does nothing when no state
     * exists.
     */
    fun setPlayerState(state: PlayState) {
        this.currentPlayerState.value?.let { playerState ->
            playerState.playState = state

            when (playerState.playState) {
                PlayState.PLAYING -> {
                    // The callback stored by seek learns the time playback actually resumed; it is
                    // cleared so it runs once.
                    this.seekCompletionCallback?.invoke(System.currentTimeMillis())
                    this.seekCompletionCallback = null

                    this.pendingLiveSessionStart?.let {
                        LiveSessionSocketManager.instance.startLiveSession(
                            track = it.first,
                            trackProvider = it.second,
                            timestampStart = System.currentTimeMillis()
                        )
                    }
                    // Cleared unconditionally, so a queued start fires on the first PLAYING only.
                    this.pendingLiveSessionStart = null

                    this.pendingLiveSessionJoin?.let {
                        // For example, playTrackInitiated 1200 ms before PLAYING gives a 1200 ms
                        // buffer; when it is null the buffer is 0.
                        LiveSessionSocketManager.instance.joinLiveSession(
                            it,
                            playInitializationBuffer = System.currentTimeMillis() - (this.playTrackInitiated
                                ?: System.currentTimeMillis())
                        )
                        this.playTrackInitiated = null
                    }
                    this.pendingLiveSessionJoin = null

                    // The previous poll is disposed so repeated PLAYING states never stack
                    // pollers.
                    this.metadataTimerTask?.dispose()
                    this.metadataTimerTask = null

                    // timer(1000).repeat() emits about once a second. Each tick reads the
                    // provider's (position, duration) pair on the main thread and writes it into
                    // the shared state.
                    this.metadataTimerTask = Observable.timer(1000, TimeUnit.MILLISECONDS).repeat()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = MusicPlayerManagerSetPlayerStateClosure1x3,
                                     onNext = {
                                         MusicProvidersManager.instance.getProviderByType(
                                             MusicProvidersManager.MusicProviderType.from(
                                                 this.nowPlayingTrackProvider.value?.providerId
                                                     ?: 0
                                             )
                                         )?.getPlayerState()?.let {
                                             this@MusicPlayerManager.currentPlayerState.value?.let { currentState ->
                                                 currentState.playbackPosition = it.first
                                                 currentState.playbackDuration = it.second

                                                 this@MusicPlayerManager.currentPlayerState.value = currentState
                                             }
                                         }
                                     })
                }
                else -> {
                    // Every non-playing state stops the poll, so position stops updating while
                    // paused, buffering or seeking.
                    this.metadataTimerTask?.dispose()
                    this.metadataTimerTask = null
                }
            }

            this.currentPlayerState.value = playerState
        }
    }

    fun setShuffled(shuffle: Boolean) {
        // Works on a copy, so observers receive a new object; without existing state it starts
        // from defaults.
        val playerState = this.currentPlayerState.value?.copy(isShuffled = shuffle) ?: PlayerState(isShuffled = shuffle)

        if (shuffle) {
            // During playback, the current order is put first and the rest are shuffled: orders 0
            // to 3 with current 2 give 2 followed by a shuffle of 0, 1 and 3. Otherwise every
            // order is shuffled.
            if (instance.currentPlayerState.value?.playState?.isAny(PlayState.PLAYING, PlayState.BUFFERING, PlayState.SEEKING) == true) {
                playerState.shuffledTrackIndexes = this.nowPlayingPlaylist.value?.sortedTracks?.filter {
                    it.order != this.nowPlayingTrackIndex.value
                }?.shuffled()?.map { it.order }?.toMutableList()

                if (this.nowPlayingTrackIndex.value != null) {
                    playerState.shuffledTrackIndexes?.add(0, this.nowPlayingTrackIndex.value!!)
                }
            } else {
                playerState.shuffledTrackIndexes = this.nowPlayingPlaylist.value?.sortedTracks?.shuffled()?.map { it.order }?.toMutableList()
            }

            // Without a playlist there are no indexes, so shuffle falls back to off and toggling
            // it has no effect.
            if (playerState.shuffledTrackIndexes == null) {
                playerState.isShuffled = false
            }
        } else {
            playerState.shuffledTrackIndexes = null
        }

        this.currentPlayerState.value = playerState
    }

    fun toggleShuffle() {
        // A missing state counts as unshuffled, so the first toggle turns shuffle on.
        this.setShuffled(!(this.currentPlayerState.value?.copy()?.isShuffled ?: false))
    }

    /**
     * Playlist entry point. It plays the given entry, a random entry when shuffled without
     * ignoreShuffle, or else the first of sortedTracks. Entries with no playable provider are
     * parsed, then searched; when the search finds nothing, playback skips ahead.
     */
    fun playTrack(playlist: Playlist?,
                  playlistTrack: PlaylistTrack? = null,
                  shuffled: Boolean = false,
                  forcedByLive: Boolean = false,
                  ignoreShuffle: Boolean = false,
                  alreadyParsed: Boolean = false) {
        this.pausedDueToFocus = false

        this.requestAudioFocus()
        this.pausePlayingProviders()

        if (!forcedByLive && this.currentPlayerState.value?.liveState == LiveState.SLAVE) {
            this.leaveLiveSession(LiveSessionSocketManager.instance.currentSessionHook.value)
            LiveSessionSocketManager.instance.stopLiveSession()
        }

        instance.setPlayerState(PlayState.BUFFERING)

        val track = playlistTrack ?: if (shuffled && !ignoreShuffle) {
            playlist?.playlistTracks?.random()
        } else {
            playlist?.sortedTracks?.first()
        }

        // Uses the track's default playable provider; no specific provider can be requested here.
        val provider = track?.track?.getPlayableProvider()

        // Plays directly only when both playlist and provider exist; with a track model but no
        // provider it parses or searches, otherwise only the BUFFERING state remains.
        if (playlist != null && provider != null) {
            kotlinx.coroutines.GlobalScope.launch (kotlinx.coroutines.Dispatchers.Main, block = MusicPlayerManagerPlayTrackClosure10(this, ignoreShuffle, shuffled))

            this.nowPlayingPlaylist.postValue(playlist)

            // The synchronous assignment publishes at once; the earlier posted value arrives later
            // on the main thread with the same object.
            this.nowPlayingPlaylist.value = playlist
            this.nowPlayingTrackIndex.postValue(track!!.order)

            this.nowPlayingTrackIndex.value = track.order
            this.nowPlayingTrackProvider.value = provider
            this.nowPlayingTrack.value = track.track
            var isLiveSession = false

            // Only liveState and trackId decide whether a session start is queued here; the
            // pending join and forcedByLive are not checked.
            if (this.currentPlayerState.value?.liveState != LiveState.SLAVE && track.trackId.isNotEmpty()) {
                isLiveSession = true
                this.pendingLiveSessionStart = Pair(track.track!!, provider)
            }

            AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.PLAY_PLAYLIST)

            MusicProvidersManager.instance.getProviderById(provider.providerId)?.playTrack(provider)
            RESTManager.instance.trackNotifyPlaying(track = track.track!!, provider = provider)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    it.value?.let {
                        this.nowPlayingTrack.value = it

                        // Starts a session here only when none was queued, the play was not forced
                        // and the state is not SLAVE, for example for an entry with an empty
                        // trackId.
                        if (!isLiveSession && !forcedByLive && this.currentPlayerState.value?.liveState != LiveState.SLAVE) {
                            LiveSessionSocketManager.instance.startLiveSession(track = it,
                                                                               trackProvider = provider,
                                                                               timestampStart = System.currentTimeMillis())
                        }

                        // The backend's track is written back into the entry with the same order,
                        // then the playlist is reassigned to notify.
                        playlist.playlistTracks?.find { it.order == track.order }?.track = it
                        this.nowPlayingPlaylist.value = playlist
                    }
                },
                             onError = MusicPlayerManagerPlayTrackClosure11)
                .addTo(this.disposableSubscription)
        } else if (track?.track != null) {
            if (alreadyParsed) {
                val foundTrack = AtomicReference<Boolean?>(false)

                // The shared flag links the takeWhile predicate with both handlers, as in the
                // single-track search.
                MusicProvidersManager.instance.searchProviders(track!!.track!!.fullTrackName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeWhile(MusicPlayerManagerPlayTrackClosure13(foundTrack))
                    .subscribeBy(onError = MusicPlayerManagerPlayTrackClosure14,
                                 onComplete = {
                                     // nothing matched: skip to the next track of the playlist
                                     if (foundTrack.get() != true) {
                                         this@MusicPlayerManager.nowPlayingPlaylist.postValue(playlist)
                                         this@MusicPlayerManager.nowPlayingPlaylist.value = playlist
                                         this@MusicPlayerManager.nowPlayingTrackIndex.postValue(track.order)
                                         this@MusicPlayerManager.nowPlayingTrackIndex.value = track.order
                                         this@MusicPlayerManager.nowPlayingTrackProvider.value = provider
                                         this@MusicPlayerManager.nowPlayingTrack.value = track.track

                                         // Passing true keeps next() from parking in PENDING_TRACK
                                         // while listening to a session; it advances from the
                                         // order just set.
                                         this@MusicPlayerManager.next(true)
                                     }
                                 },
                                 onNext = MusicPlayerManagerPlayTrackClosure15(foundTrack, track, playlist, shuffled, forcedByLive, ignoreShuffle, alreadyParsed))
                    .addTo(this.disposableSubscription)
            } else {
                RESTManager.instance.trackParse(track!!.track!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = MusicPlayerManagerPlayTrackClosure17,
                                 onNext = { parsedResponse ->
                                     if (parsedResponse.value != null) {
                                         // The parsed track and its id replace the entry's data in
                                         // place, so the playlist keeps them for later plays.
                                         track.track = parsedResponse.value
                                         track.trackId = parsedResponse.value!!.id
                                     }
                                     this.playTrack(playlist, track, shuffled, forcedByLive, ignoreShuffle, true)
                                 })
                    .addTo(this.disposableSubscription)
            }
        }

        return
    }

    /**
     * Each state has a distinct power-of-two flag, so states can be tested with bitwise AND.
     */
    enum class PlayState(val flag: Int) {
        STOPPED(1), PAUSED(2), PLAYING(4), BUFFERING(8), SEEKING(16), PENDING_TRACK(32), ERROR(64);

        /**
         * Since flags never share bits, AND is non-zero only for the same state, making this a
         * membership test: PLAYING (4) against PAUSED (2) and BUFFERING (8) gives 0 both times, so
         * false.
         */
        fun isAny(vararg states: PlayState): Boolean {
            return states.filter {
                (this.flag and it.flag) > 0
            }.isNotEmpty()
        }
    }

    /**
     * Set only by the session observer in init: NONE, MASTER while hosting with listeners, SLAVE
     * while following.
     */
    enum class LiveState {
        NONE, MASTER, SLAVE
    }

    /**
     * Mutable data class: the manager edits one instance in place and reassigns it, while copy()
     * gives setShuffled a new object.
     */
    data class PlayerState(var playbackPosition: Float = 0f,
                           var playbackDuration: Long = 0,
                           var playState: PlayState = PlayState.STOPPED,
                           var isShuffled: Boolean = false,
                           var liveState: LiveState = LiveState.NONE,
                           var shuffledTrackIndexes: MutableList<Int>? = null) {
        /**
         * Resets every field in place; observers are notified only when the caller reassigns the
         * object to the LiveData.
         */
        fun clear() {
            this.playbackPosition = 0f
            this.playbackDuration = 0
            this.playState = PlayState.STOPPED
            this.isShuffled = false
            this.liveState = LiveState.NONE
            this.shuffledTrackIndexes = null
        }
    }
}
