package co.lanvabex.managers.music.providers

import android.app.Activity
import android.content.Context

import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.managers.music.MusicProviderSettings
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider

import com.google.gson.annotations.SerializedName
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse
import com.spotify.sdk.android.player.Config
import com.spotify.sdk.android.player.Player
import com.spotify.sdk.android.player.PlayerEvent
import com.spotify.sdk.android.player.Spotify
import com.spotify.sdk.android.player.SpotifyPlayer
import com.spotify.sdk.android.player.Error as SpotifyError

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kaaes.spotify.webapi.android.SpotifyApi
import kaaes.spotify.webapi.android.models.Pager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.UUID

class MusicProviderSpotify(val context: Context) : MusicProviderInterface, Player.NotificationCallback {
    data class SpotifyAuthTokenResponse(
        @SerializedName(value = "access_token", alternate = ["accessToken"]) val accessToken: String = "",
        @SerializedName(value = "refresh_token", alternate = ["refreshToken"]) val refreshToken: String = "",
        @SerializedName(value = "expires_in", alternate = ["expiresIn"]) val expiresIn: Long = 0
    )

    private val clientId = "SPOTIFY_CLIENT_ID_PLACEHOLDER"
    private val redirectUri = "lanvabex://spotify-callback"
    private val scopes = arrayOf("user-read-private", "streaming", "playlist-read-private")

    private val preferences = context.getSharedPreferences("MusicProviderSpotify", Context.MODE_PRIVATE)

    override var type = MusicProvidersManager.MusicProviderType.SPOTIFY
    override var settings: MusicProviderSettings = MusicProviderSettings(true, true, true, false)

    val disposableSubscription = CompositeDisposable()

    var spotifyApi: SpotifyApi? = null

    var accessToken: String? = preferences.getString("accessToken", null)
        set(value) {
            field = value
            preferences.edit().putString("accessToken", value).apply()
            spotifyApi?.setAccessToken(value)
        }

    var refreshToken: String? = preferences.getString("refreshToken", null)
        set(value) {
            field = value
            preferences.edit().putString("refreshToken", value).apply()
        }

    // epoch ms after which the access token has to be refreshed
    var tokenExpiry: Long = preferences.getLong("tokenExpiry", 0)
        set(value) {
            field = value
            preferences.edit().putLong("tokenExpiry", value).apply()
        }

    private var player: SpotifyPlayer? = null
    private var pendingTrackToPlay: TrackProvider? = null
    private var playingTrackProvider: TrackProvider? = null

    init {
        disposableSubscription.add(refreshTokenIfNeeded()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = MusicProviderSpotifyClosure, onNext = MusicProviderSpotifyClosure2))
    }

    fun initializeApiClient() {
        spotifyApi = SpotifyApi().setAccessToken(accessToken)
    }

    fun initializePlayer() {
        val token = accessToken ?: return
        val playerConfig = Config(context, token, clientId)
        Spotify.getPlayer(playerConfig, this, object : SpotifyPlayer.InitializationObserver {
            override fun onInitialized(player: SpotifyPlayer) {
                this@MusicProviderSpotify.player = player
                player.addNotificationCallback(this@MusicProviderSpotify)

                pendingTrackToPlay?.let {
                    pendingTrackToPlay = null
                    playTrack(it)
                }
            }

            override fun onError(error: Throwable) {
                error.printStackTrace()
            }
        })
    }

    // Emits true once a valid access token is available, false when the user is not logged in
    fun refreshTokenIfNeeded(): Observable<Boolean> {
        val currentRefreshToken = refreshToken
        if (currentRefreshToken.isNullOrEmpty()) {
            return Observable.just(false)
        }

        if (!accessToken.isNullOrEmpty() && System.currentTimeMillis() < tokenExpiry) {
            if (spotifyApi == null)
                initializeApiClient()
            return Observable.just(true)
        }

        return RESTManager.instance.spotifyRefreshToken(currentRefreshToken)
            .map {
                accessToken = it.accessToken
                if (it.refreshToken.isNotEmpty())
                    refreshToken = it.refreshToken
                tokenExpiry = System.currentTimeMillis() + (it.expiresIn * 1000)

                if (spotifyApi == null)
                    initializeApiClient()
                true
            }
    }

    private fun handleSpotifyErr(error: SpotifyError) {
        GlobalScope.launch(Dispatchers.Main, block = MusicProviderSpotifyHandleSpotifyErrClosure())
    }

    // player state
    override fun getPlayerState(): Pair<Float, Long> {
        return Pair((player?.playbackState?.positionMs ?: 0L) / 1000f, playingTrackProvider?.duration ?: 0L)
    }

    override fun seek(position: Double) {
        player?.seekToPosition(null, (position * 1000).toInt())
    }

    // player controls
    override fun resume() {
        player?.resume(null)
    }

    override fun pause() {
        player?.pause(null)
    }

    override fun stop() {
        player?.pause(null)
    }

    override fun playTrack(trackProvider: TrackProvider) {
        disposableSubscription.add(refreshTokenIfNeeded()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = MusicProviderSpotifyPlayTrackClosure, onNext = { tokenValid ->
                if (!tokenValid) {
                    return@subscribeBy
                }

                if (player == null) {
                    pendingTrackToPlay = trackProvider
                    initializePlayer()
                } else {
                    playingTrackProvider = trackProvider
                    player?.playUri(null, trackProvider.playUrl, 0, 0)
                }
            }))
    }

    override fun onPlaybackEvent(playerEvent: PlayerEvent) {
        when (playerEvent) {
            PlayerEvent.kSpPlaybackNotifyPlay -> {
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PLAYING)
            }
            PlayerEvent.kSpPlaybackNotifyPause -> {
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PAUSED)
            }
            PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone -> {
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PAUSED)
                MusicPlayerManager.instance.next()
            }
            else -> {
            }
        }
    }

    override fun onPlaybackError(error: SpotifyError) {
        handleSpotifyErr(error)
    }

    // provider specific
    override fun loginToProvider(contextActivity: Activity, resultDelegate: MusicProvidersManager.PremiumProviderLoginResult) {
        val request = AuthorizationRequest.Builder(clientId, AuthorizationResponse.Type.CODE, redirectUri)
            .setScopes(scopes)
            .build()

        AppRoutingManager.instance.createExternalNavigationStack(contextActivity,
            AuthorizationClient.createLoginActivityIntent(contextActivity, request),
            resultDelegate = MusicProviderSpotifyLoginToProviderClosure(this, resultDelegate))
    }

    override fun logoutFromProvider() {
        player?.pause(null)
        Spotify.destroyPlayer(this)
        player = null
        pendingTrackToPlay = null

        accessToken = null
        refreshToken = null
        tokenExpiry = 0
        spotifyApi = null

        AuthorizationClient.clearCookies(context)
    }

    override fun isAuthenticated(): Boolean {
        return !refreshToken.isNullOrEmpty()
    }

    // musicProviderPlaylistId = "ownerId:playlistId", as the Web API reaches a playlist's tracks through its owner
    override fun getPlaylists(): Observable<List<Playlist>> {
        return refreshTokenIfNeeded().observeOn(Schedulers.io()).map { tokenValid ->
            if (!tokenValid) listOf() else allPages { spotifyApi!!.service.getMyPlaylists(mapOf("offset" to it)) }.toList().map {
                Playlist(UUID.randomUUID().toString(), it.name,
                        trackCovers = it.images.firstOrNull()?.let { image -> mutableListOf(image.url) },
                        countTracks = it.tracks.total.toLong(),
                        musicProviderId = type.id,
                        musicProviderPlaylistId = it.owner.id + ":" + it.id)
            }
        }
    }

    override fun getPlaylistTracks(vararg playlists: Playlist): Observable<List<Playlist>> {
        return refreshTokenIfNeeded().observeOn(Schedulers.io()).map { tokenValid ->
            if (!tokenValid) listOf() else playlists.map { playlist ->
                val ids = playlist.musicProviderPlaylistId!!
                // a removed track comes without its track object
                val tracks = allPages { spotifyApi!!.service.getPlaylistTracks(ids.substringBefore(':'), ids.substringAfter(':'), mapOf("offset" to it)) }
                        .mapNotNull { it.track }.toList()
                Playlist(UUID.randomUUID().toString(), playlist.title,
                        trackCovers = playlist.trackCovers,
                        countTracks = tracks.size.toLong(),
                        duration = tracks.map { it.duration_ms / 1000 }.sum(),
                        musicProviderId = type.id,
                        musicProviderPlaylistId = ids,
                        playlistTracks = tracks.mapIndexed { i, track -> PlaylistTrack(playlistId = playlist.id, order = i, track = toTrack(track)) }.toMutableList())
            }
        }
    }

    /** Every item of a Web API list, which comes a page at a time: each page starts where the last one ended, until the total is read. */
    private fun <T> allPages(page: (offset: Int) -> Pager<T>): Sequence<T> =
        generateSequence(page(0)) { if (it.offset + it.items.size < it.total) page(it.offset + it.items.size) else null }.flatMap { it.items.asSequence() }

    /** A Spotify track as the app's Track, played through this provider (search results and playlist tracks). */
    internal fun toTrack(track: kaaes.spotify.webapi.android.models.Track) =
        Track(name = track.name, artistName = track.artists.first().name, artworkUrl = track.album.images.firstOrNull()?.url ?: "",
                providers = arrayListOf(TrackProvider(providerId = type.id,
                        internalId = track.id, playUrl = track.uri, duration = (track.duration_ms / 1000).toLong())))

    // search
    override fun searchProvider(query: String, limit: Int): Observable<List<Track>> {
        return refreshTokenIfNeeded().flatMap(MusicProviderSpotifySearchProviderClosure(this, query, limit))
    }

    // related
    override fun loadRelatedTracks(trackProvider: TrackProvider, track: Track?): Observable<List<Track>> {
        return refreshTokenIfNeeded().flatMap(MusicProviderSpotifyLoadRelatedTracksClosure(this, trackProvider))
    }
}
