/*
 * Plays Deezer tracks through the SDK's TrackPlayer and forwards its state changes and track
 * completions to MusicPlayerManager. The Deezer session is saved with SessionStore after login and
 * restored when the provider is built. The player exists only once a session is restored, a login
 * completes or a track is played. Playlist, track, search and related-track requests are built as
 * Observables from closure classes that receive this provider and the request or query.
 */
package co.lanvabex.managers.music.providers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.managers.music.MusicProviderSettings
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider

import com.deezer.sdk.network.connect.DeezerConnect
import com.deezer.sdk.network.connect.SessionStore
import com.deezer.sdk.network.connect.event.DialogListener
import com.deezer.sdk.network.request.DeezerRequestFactory
import com.deezer.sdk.player.TrackPlayer
import com.deezer.sdk.player.event.OnBufferErrorListener
import com.deezer.sdk.player.event.OnPlayerStateChangeListener
import com.deezer.sdk.player.event.PlayerState
import com.deezer.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker
import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MusicProviderDeezer(val context: Context) : MusicProviderInterface, OnPlayerStateChangeListener, OnBufferErrorListener {
    // A page of the user's playlists as the Deezer API returns it
    data class DeezerPlaylistPage(
        @SerializedName("data") val data: List<Item> = ArrayList()
    ) {
        /**
         * Every field has a default, so Gson leaves missing fields at 0, empty or null; nb_tracks
         * maps to trackCount.
         */
        data class Item(
            @SerializedName("id") val id: Long = 0,
            @SerializedName("title") val title: String = "",
            @SerializedName("picture") val picture: String? = null,
            @SerializedName("nb_tracks") val trackCount: Int = 0
        )
    }

    private val applicationId = "DEEZER_APPLICATION_ID_PLACEHOLDER"
    /**
     * Scopes requested by authorize in loginToProvider.
     */
    private val permissions = arrayOf("basic_access", "manage_library", "offline_access")

    override var type = MusicProvidersManager.MusicProviderType.DEEZER
    override var settings: MusicProviderSettings = MusicProviderSettings(true, true, true, false)

    val deezerConnect = DeezerConnect(context, applicationId)
    /**
     * Persists the DeezerConnect session between launches.
     */
    private val sessionStore = SessionStore()

    private var player: TrackPlayer? = null
    /**
     * The track being played, kept for its duration in getPlayerState.
     */
    private var playingTrackProvider: TrackProvider? = null

    init {
        // Only a restored session creates the player here; otherwise it is created on login or on
        // the first playTrack.
        if (sessionStore.restore(deezerConnect, context)) {
            initializePlayer()
        }
    }

    fun initializePlayer() {
        // A second call keeps the existing player and its listeners, so the listeners are never
        // registered twice.
        if (player != null) {
            return
        }

        // Built on the application context, with this provider listening for both state changes
        // and buffer errors.
        player = TrackPlayer(context.applicationContext as Application, deezerConnect, WifiAndMobileNetworkStateChecker()).apply {
            addOnPlayerStateChangeListener(this@MusicProviderDeezer)
            addOnBufferErrorListener(this@MusicProviderDeezer)
        }
    }

    // player state
    override fun getPlayerState(): Pair<Float, Long> {
        // Position comes in ms and is converted to seconds, so 90500 gives 90.5; without a player
        // or a track both parts are 0.
        return Pair((player?.position ?: 0L) / 1000f, playingTrackProvider?.duration ?: 0L)
    }

    override fun seek(position: Double) {
        // Converts seconds back to ms: 12.5 becomes 12500.
        player?.seek((position * 1000).toLong())
    }

    override fun onPlayerStateChange(state: PlayerState, timePosition: Long) {
        when (state) {
            PlayerState.WAITING_FOR_DATA -> {
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.BUFFERING)
            }
            PlayerState.PLAYING -> {
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PLAYING)
            }
            PlayerState.PAUSED -> {
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PAUSED)
            }
            // A finished track marks the state as paused, then asks the manager for the next one.
            PlayerState.PLAYBACK_COMPLETED -> {
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PAUSED)
                MusicPlayerManager.instance.next()
            }
            else -> {
            }
        }
    }

    override fun onBufferError(exception: Exception, percent: Double) {
        exception.printStackTrace()
        // The recovery closure runs on the main thread, whatever thread reports the error.
        GlobalScope.launch(Dispatchers.Main, block = MusicProviderDeezerOnBufferErrorClosure())
    }

    // player controls
    override fun resume() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }

    override fun stop() {
        player?.stop()
    }

    override fun playTrack(trackProvider: TrackProvider) {
        // Creates the player on first use when no session was restored.
        initializePlayer()
        playingTrackProvider = trackProvider
        // playUrl has the form "deezer:<id>", so "deezer:3135556" plays track 3135556. A
        // non-numeric id makes toLong throw NumberFormatException.
        player?.playTrack(trackProvider.playUrl.replace("deezer:", "").toLong())
    }

    // provider specific
    override fun loginToProvider(contextActivity: Activity, resultDelegate: MusicProvidersManager.PremiumProviderLoginResult) {
        deezerConnect.authorize(contextActivity, permissions, object : DialogListener {
            override fun onComplete(values: Bundle) {
                // Saving the session lets the next launch restore it in init.
                sessionStore.save(deezerConnect, context)
                initializePlayer()
                resultDelegate.loginResultSuccess()
            }

            override fun onCancel() {
                // A cancelled dialog reports an error with no message.
                resultDelegate.loginResultError(null)
            }

            override fun onException(exception: Exception) {
                resultDelegate.loginResultError(exception.message)
            }
        })
    }

    override fun logoutFromProvider() {
        player?.stop()
        deezerConnect.logout(context)
        // Clearing the saved session stops the next launch from restoring it.
        sessionStore.clear(context)
    }

    override fun isAuthenticated(): Boolean {
        // Reflects only the DeezerConnect session, not whether a player exists.
        return deezerConnect.isSessionValid
    }

    override fun getPlaylists(): Observable<List<Playlist>> {
        return Observable.create(MusicProviderDeezerGetPlaylistsPlaylistObservableClosure(this, DeezerRequestFactory.requestCurrentUserPlaylists()))
    }

    override fun getPlaylistTracks(vararg playlists: Playlist): Observable<List<Playlist>> {
        // Each playlist is requested separately, and the results are gathered into one list
        // emitted once. flatMap merges them in completion order, not input order.
        return Observable.fromArray(*playlists).flatMap(MusicProviderDeezerGetPlaylistTracksClosure2(this)).toList().toObservable()
    }

    // search
    override fun searchProvider(query: String, limit: Int): Observable<List<Track>> {
        return Observable.create(MusicProviderDeezerSearchProviderClosure(this, query, limit))
    }

    // related
    override fun loadRelatedTracks(trackProvider: TrackProvider, track: Track?): Observable<List<Track>> {
        // Without a Track the result completes empty.
        return track?.let { Observable.create(MusicProviderDeezerLoadRelatedTracksClosure(this, it, trackProvider)) } ?: Observable.empty()
    }
}
