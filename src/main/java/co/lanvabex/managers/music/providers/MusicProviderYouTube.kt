/*
 * Plays YouTube videos as music tracks inside an embedded IFrame player and finds tracks through
 * the YouTube Data API over RESTManager. setPlayerView must run first: it initializes the view
 * with this class as the listener, and onReady then supplies the player and starts any track that
 * was queued while the player was not ready. Player state callbacks update the shared
 * MusicPlayerManager singleton, advance to the next track on end or error, and record elapsed time
 * and duration for getPlayerState. Search and related-track results are mapped into Track objects
 * whose playUrl carries a "youtube:" prefix, which playTrack strips again.
 */
package co.lanvabex.managers.music.providers

import android.app.Activity
import android.content.Context
import android.view.View

import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.managers.music.MusicProviderSettings
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider

import com.google.gson.JsonDeserializer
import com.google.gson.annotations.SerializedName
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import io.reactivex.Observable
import java.net.URLEncoder
import java.util.ArrayList

import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
class MusicProviderYouTube(val context: Context) : MusicProviderInterface, YouTubePlayerListener {
    data class YoutubeSearchResponse(
        @SerializedName("items") val items: List<YoutubeResultItem> = ArrayList()
    )

    data public class YoutubeResultItem(
        @SerializedName("videoId") var videoId: String = "",
        @SerializedName("title") var title: String = "",
        @SerializedName("thumbnailUrl") var thumbnailUrl: String = "",
        @SerializedName("duration") var duration: Long = 0,
        @SerializedName("isLiveTrack") var isLive: Boolean = false,

        var trackName: String = "",
        var trackArtistName: String = "") {
        companion object {
            /**
             * Each access returns the same shared deserializer object.
             */
            val deserializer: JsonDeserializer<YoutubeResultItem>
                get() = MusicProviderYouTubeYoutubeResultItemCompanionGetDeserializerClosure
        }
    }

    /**
     * Set in onReady, so any call on it before the player reports ready throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var player : YouTubePlayer
    internal lateinit var playerView : YouTubePlayerView
    private var pendingTrackToPlay : TrackProvider? = null
    private var isPlayerReady = false
    override var type = MusicProvidersManager.MusicProviderType.YOUTUBE

    /**
     * Marks a pause that this class asked for, so the PAUSED callback can tell it apart from a
     * pause the player made by itself.
     */
    private var pausedByUser = false
    private var isPlaying = false
    
    override var settings: MusicProviderSettings = MusicProviderSettings(true, false, true, true)
    
    /**
     * The base URL can be overridden by a JVM system property; String.format fills the first %s
     * with the encoded query and the second with the key.
     */
    private val urlSearchFormat = System.getProperty("co.lanvabex.youtubeApiUrl", "https://www.googleapis.com/youtube/v3") + "/search?part=id,snippet&order=relevance&type=video&q=%s&key=%s&maxResults=20&pageToken=&videoCategoryId=10"
    private val urlVideoInfoFormat = System.getProperty("co.lanvabex.youtubeApiUrl", "https://www.googleapis.com/youtube/v3") + "/videos?id=%s&part=snippet,contentDetails&key=%s"
    /**
     * Same query shape as the search URL, but the first %s takes the id of the video to find
     * related videos for.
     */
    private val urlRelatedFormat = System.getProperty("co.lanvabex.youtubeApiUrl", "https://www.googleapis.com/youtube/v3") + "/search?part=id,snippet&order=relevance&type=video&relatedToVideoId=%s&key=%s&maxResults=20&pageToken=&videoCategoryId=10"

    private var playingDuration = 0L
    private var playingElapsed = 0.0f

    /**
     * Returns elapsed seconds and whole-second duration, both set by player callbacks and reset by
     * playTrack.
     */
    override fun getPlayerState(): Pair<Float, Long> {
        return Pair(playingElapsed, playingDuration)
    }

    private var clientIdIdx = -1
    // Rotates through the available API keys on every request
    private fun getClientId(): String {
        var clientIds = listOf("")
        // The index is incremented before it is read, so the first call uses index 0, and the
        // modulo keeps it inside the list.
        clientIdIdx = (clientIdIdx + 1) % clientIds.count()

        return clientIds[clientIdIdx]
    }

    override fun getPlayerView(): View? {
        if (this::playerView.isInitialized) {
            return playerView
        }
        return null
    }

    public fun setPlayerView(playerView: YouTubePlayerView): Unit {
        this.playerView = playerView
        val player = com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions.Builder()
        player.controls(0)
        player.rel(0)
        player.ivLoadPolicy(0)

        // Registers this provider as the listener, so onReady and the state callbacks below arrive
        // on this object.
        this.playerView.initialize(this, true, player.build())
        this.playerView.enableBackgroundPlayback(true)
    }

    protected fun finalize() {
        playerView.release()
    }

    private val disposableSubscription = io.reactivex.disposables.CompositeDisposable()

    /**
     * Returns an observable that completes without emitting, so subscribers get no playlists from
     * this provider.
     */
    override fun getPlaylistTracks(vararg playlists: Playlist): Observable<List<Playlist>> {
        return Observable.empty<List<Playlist>>()
    }

    override fun getPlaylists() : Observable<List<Playlist>>{
        val returnValue = Observable.empty<List<Playlist>>()
        return returnValue
    }

    override fun onReady(youTubePlayer: YouTubePlayer) {
        player = youTubePlayer
        // The queued track is only played when the player is not already playing; otherwise the
        // ready flag stays unset.
        if (!isPlaying) {
            isPlayerReady = true
            pendingTrackToPlay?.let {
                playTrack(it)
                pendingTrackToPlay = null
            }
        }
    }
    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        // Only the PLAYING state counts as playing; buffering or cued leaves this false.
        isPlaying = state == PlayerConstants.PlayerState.PLAYING

        when (state) {
            PlayerConstants.PlayerState.UNSTARTED -> {
                player.play()
            }
            PlayerConstants.PlayerState.ENDED -> {
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PAUSED)
                MusicPlayerManager.instance.next()
            }
            PlayerConstants.PlayerState.PLAYING -> {
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PLAYING)
            }
            PlayerConstants.PlayerState.PAUSED -> {
                // A pause the user did not request is undone after 400 ms only with the ON_TOP
                // permission and only while the manager still expects playback; otherwise the
                // manager is told the track is paused.
                if (!pausedByUser && PermissionManager.instance.hasPermission(PermissionManager.PermissionType.ON_TOP)) {
                    if (MusicPlayerManager.instance.currentPlayerState.value?.playState == MusicPlayerManager.PlayState.PLAYING) {
                        GlobalScope.launch(Dispatchers.Main) {
                            delay(400L)
                            player.play()
                        }
                    } else {
                        MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PAUSED)
                    }
                } else {
                    MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.PAUSED)
                }
                // Cleared after every pause so the next pause the player makes on its own is again
                // treated as unrequested.
                pausedByUser = false
            }
            // A cued video is started at once, and the start time is stored in the manager.
            PlayerConstants.PlayerState.VIDEO_CUED -> {
                MusicPlayerManager.instance.playTrackInitiated = System.currentTimeMillis()
                player.play()
            }
            PlayerConstants.PlayerState.BUFFERING -> {
                MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.BUFFERING)
            }
            else -> {
            }
        }
    }
    override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlayerConstants.PlaybackQuality) {
    }
    override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlayerConstants.PlaybackRate) {
    }
    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        // Truncates toward zero, so a duration of 213.7 seconds is stored as 213.
        playingDuration = duration.toLong()
    }
    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
    }
    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        playingElapsed = second
    }
    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        //The player reported an error. Just skip the track
        MusicPlayerManager.instance.next()
    }
    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
    }
    override fun onApiChange(youTubePlayer: YouTubePlayer) {
    }

    override fun pause() {
        // Set before pausing so that the PAUSED callback sees a requested pause and does not
        // restart playback.
        pausedByUser = true
        if (this::player.isInitialized) {
            player.pause()
        }
    }

    override fun playTrack(trackProvider: TrackProvider) {
        // Before the player is ready only the most recent request is kept, overwriting any earlier
        // one, and onReady plays it.
        if (!isPlayerReady) {
            pendingTrackToPlay = trackProvider
            MusicPlayerManager.instance.setPlayerState(MusicPlayerManager.PlayState.BUFFERING)
        }
        else if (trackProvider.playUrl.length > 0 && isPlayerReady) {
            playingDuration = 0L
            playingElapsed = 0.0f
            // Strips the prefix added when tracks are built, so "youtube:abc" loads the video id
            // "abc" from position 0.
            player.loadVideo(trackProvider.playUrl.replace("youtube:", ""), 0f)
        }
    }

    override fun resume() {
        // Needs onReady to have run first, since the player is not checked here.
        player.play()
    }

    override fun searchProvider(query:String, type:Int): Observable<List<Track>> {
        // The query is URL-encoded first, so "lo fi" becomes "lo+fi" in the request.
        return RESTManager.instance.youtubeSearch(String.format(urlSearchFormat, URLEncoder.encode(query, "UTF-8"), getClientId())).map<List<Track>>({
            resultItems ->
            resultItems.map {
                resultItem ->

                Track(name = resultItem.trackName, artistName = resultItem.trackArtistName, artworkUrl = resultItem.thumbnailUrl, providers = arrayListOf(TrackProvider(providerId = this.type.id, internalId = resultItem.videoId, playUrl = "youtube:" + resultItem.videoId, duration = resultItem.duration)))
            }
        })
    }

    override fun loadRelatedTracks(trackProvider: TrackProvider, track: Track?): Observable<List<Track>> {
        return RESTManager.instance.youtubeSearch(String.format(urlRelatedFormat, trackProvider.internalId, getClientId())).map({
            resultItems ->
            resultItems.map {
                // Each related video gets its own info request; a failing request resumes as an
                // empty observable instead of failing the whole list.
                RESTManager.instance.youtubeLoadVideo(String.format(urlVideoInfoFormat, it.videoId, getClientId())).onErrorResumeNext(Observable.empty())
            }.filter {
                // Waits for each request to find out whether it emitted, drops the empty ones,
                // then takes the first emitted item of each.
                !(it.isEmpty().blockingGet())
            }.map { it.blockingFirst() }
        }).map<List<Track>>({
            resultItems ->
            resultItems.map {
                Track(name = it.trackName, artistName = it.trackArtistName, artworkUrl = it.thumbnailUrl, providers = arrayListOf(TrackProvider(providerId = type.id, internalId = it.videoId, playUrl = "youtube:" + it.videoId, duration = it.duration)))
            }
        })
    }

    override fun seek(position: Double) {
        // Updates the elapsed time at once so getPlayerState shows the new position before the
        // next onCurrentSecond callback.
        playingElapsed = position.toFloat()
        player.seekTo(position.toFloat())
    }

    override fun stop() {
        pausedByUser = true
        // Checks readiness first, so a stop before onReady only sets the flag and never touches
        // the uninitialized player.
        if (isPlayerReady) player.pause()
    }

    override fun isAuthenticated(): Boolean {
        return true
    }

    override fun loginToProvider(contextActivity: Activity, resultDelegate: MusicProvidersManager.PremiumProviderLoginResult) {

    }

    override fun logoutFromProvider() {

    }
}
