/*
 * Turns the backend's HTTP endpoints into RxJava Observables. Retrofit interfaces declare the
 * routes. Each public method calls one route, subscribes on networkScheduler, delivers on
 * networkResultScheduler, and unwraps the ResponseBase envelope into its data or into an error
 * carrying the server's code. Both Retrofit instances share one OkHttp client. Before each
 * request, AuthHeaderInterceptor attaches or refreshes the bearer token. After a 401,
 * JWTAuthenticator logs in again. Both read and write the companion's requestToken, whose setter
 * pushes every non-null token to tokenListener.
 */
package co.lanvabex.managers

import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import com.yuki312.backoff.core.ExponentialAlgorithm
import co.lanvabex.global.extensions.Optional
import co.lanvabex.global.extensions.showDLog
import co.lanvabex.global.extensions.showELog
import co.lanvabex.global.extensions.showVLog
import co.lanvabex.global.extensions.toBase64
import co.lanvabex.global.utilities.BackgroundThreadFactory
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.managers.music.providers.MusicProviderSpotify.SpotifyAuthTokenResponse
import co.lanvabex.managers.music.providers.MusicProviderYouTube.YoutubeResultItem
import co.lanvabex.managers.music.providers.MusicProviderYouTube.YoutubeSearchResponse
import co.lanvabex.models.Alert
import co.lanvabex.models.DataShare
import co.lanvabex.models.DataShareType
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostComment
import co.lanvabex.models.FeedPostCommentPage
import co.lanvabex.models.MapTag
import co.lanvabex.models.PanelContentAd
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.PanelContentPopup
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistMeta
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.PrivacyMode
import co.lanvabex.models.Track
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.TrackProvider
import co.lanvabex.models.User
import co.lanvabex.models.UserNotificationSettings
import co.lanvabex.models.UserProfile
import co.lanvabex.models.core.ApiRequestModels.AuthRequestParams
import co.lanvabex.models.core.ApiRequestModels.AuthRequestType
import co.lanvabex.models.core.ApiRequestModels.DataShareGenerationRequest
import co.lanvabex.models.core.ApiRequestModels.MigrateOldAccountRequest
import co.lanvabex.models.core.ApiRequestModels.PlaylistJoinSocialRequest
import co.lanvabex.models.core.ApiRequestModels.PlaylistPrivacyRequest
import co.lanvabex.models.core.ApiRequestModels.PlaylistRenameRequest
import co.lanvabex.models.core.ApiRequestModels.PostReportRequest
import co.lanvabex.models.core.ApiRequestModels.SetupAccountDeviceTokenRequest
import co.lanvabex.models.core.ApiRequestModels.SetupAccountRequest
import co.lanvabex.models.core.ApiRequestModels.SetupAccountSocialIntegrationRequest
import co.lanvabex.models.core.ApiRequestModels.SetupProfileRequest
import co.lanvabex.models.core.ApiRequestModels.TrackNotifyPlayingRequest
import co.lanvabex.models.core.ApiRequestModels.TrackTagEmotionRequest
import co.lanvabex.models.core.ApiRequestModels.UpdateUserPrivacyRequest
import co.lanvabex.models.core.ApiRequestModels.UpdateUserProfileRequest
import co.lanvabex.models.core.ApiRequestModels.UpdateUserRegionRequest
import co.lanvabex.models.core.ApiRequestModels.UserReportRequest
import co.lanvabex.models.core.ApiRequestModels.ValidateCodeRequest
import co.lanvabex.models.core.ApiResponseModels.AuthResponse
import co.lanvabex.models.core.ApiResponseModels.RefreshResponse
import co.lanvabex.models.core.ApiResponseModels.ResponseBase
import co.lanvabex.models.core.ApiResponseModels.TokenResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.mapbox.mapboxsdk.geometry.LatLng
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

class RESTManager {

    /**
     * Collects the subscription started by refreshTokenIfNeeded. It is the only method here that
     * subscribes by itself instead of returning an Observable to the caller.
     */
    private val disposableData = CompositeDisposable()

    private val requestBaseUrl = System.getProperty("co.lanvabex.backendUrl", "https://backend.example")

    /**
     * Assigned in init with the RxJava2 call adapter, so interfaces built on it may return
     * Observable.
     */
    private var retrofitInstance: Retrofit
    /**
     * Built without a call adapter, so only interfaces that return Retrofit Call work on it.
     * AccountAuthApiSynchronous uses it so the interceptor and authenticator can block on
     * execute() inside an OkHttp thread.
     */
    private var retrofitSynchronousInstance: Retrofit
    /**
     * Declared above init because Kotlin runs property initializers and init blocks in text order.
     * If it moved below init, GsonConverterFactory.create would receive it before it is set. The
     * same Gson handles both request bodies and responses.
     */
    private var gsonConverter: Gson = generateGsonDeserializers()

    /**
     * Built lazily so Retrofit creates the proxy on first use, after init has assigned
     * retrofitInstance. The other interface fields below follow the same pattern, each with its
     * own interface.
     */
    private val accountApi by lazy {
        AccountAuthApi.create(retrofitInstance)
    }

    private val alertApi by lazy {
        AlertApi.create(retrofitInstance)
    }

    /**
     * Only the interceptor and authenticator call this, on OkHttp's threads. Kotlin's default lazy
     * is synchronized, so two threads racing on first use still get one proxy.
     */
    private val accountApiSynchronous by lazy {
        AccountAuthApiSynchronous.create(retrofitSynchronousInstance)
    }

    private val emotionApi by lazy {
        EmotionApi.create(retrofitInstance)
    }

    private val resourcesApi by lazy {
        ResourcesApi.create(retrofitInstance)
    }

    private val feedApi by lazy {
        FeedApi.create(retrofitInstance)
    }

    private val liveHistoryApi by lazy {
        LiveHistoryApi.create(retrofitInstance)
    }

    private val panelContentApi by lazy {
        PanelContentApi.create(retrofitInstance)
    }

    private val playlistApi by lazy {
        PlaylistApi.create(retrofitInstance)
    }

    private val postApi by lazy {
        PostApi.create(retrofitInstance)
    }

    private val profileApi by lazy {
        ProfileApi.create(retrofitInstance)
    }

    private val spotifyApi by lazy {
        SpotifyApi.create(retrofitInstance)
    }

    private val sharingApi by lazy {
        SharingApi.create(retrofitInstance)
    }

    private val storyApi by lazy {
        StoryApi.create(retrofitInstance)
    }

    private val tagApi by lazy {
        TagApi.create(retrofitInstance)
    }

    private val trackApi by lazy {
        TrackApi.create(retrofitInstance)
    }

    private val userApi by lazy {
        UserApi.create(retrofitInstance)
    }

    private val youtubeApi by lazy {
        YoutubeApi.create(retrofitInstance)
    }


    /**
     * Posts a Facebook login to /account/auth, a path the interceptor never adds a token to. The
     * chain is the template most methods copy. The request is subscribed on networkScheduler and
     * delivered on networkResultScheduler, so callers must switch threads themselves for UI work.
     * doOnError sits before flatMap, so it logs only transport, HTTP and parse failures, never the
     * envelope error built below.
     */
    fun accountLoginFacebook(facebookId: String, authToken: String?): Observable<AuthResponse> {
        return accountApi.authenticate(
            AuthRequestParams(
                AuthRequestType.AUTH_REQTYPE_FACEBOOK,
                facebookId,
                authToken
            )
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                // Inside the lambda, this is still the RESTManager, because Kotlin lambdas do not
                // rebind it. A null message is logged as an empty string rather than skipped.
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                // it.data is first copied to a local val so Kotlin can smart-cast it to non-null.
                // On failure the Throwable's message is the envelope's code as text; for example,
                // a code of 403 gives the message "403". A success with null data takes the same
                // error path.
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Same as accountLoginFacebook except for the AUTH_REQTYPE_GOOGLE type. authToken may be null
     * and is forwarded as is inside AuthRequestParams.
     */
    fun accountLoginGoogle(googleId: String, authToken: String?): Observable<AuthResponse> {
        return accountApi.authenticate(
            AuthRequestParams(
                AuthRequestType.AUTH_REQTYPE_GOOGLE,
                googleId,
                authToken
            )
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Uses the two-argument AuthRequestParams, with the phone number as the identifier and no
     * token. The result must have non-null data, as in the other login methods.
     */
    fun accountLoginPhone(phone: String): Observable<AuthResponse> {
        return accountApi.authenticate(
            AuthRequestParams(
                AuthRequestType.AUTH_REQTYPE_PHONE,
                phone
            )
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * copy(track = null) sends the PlaylistTrack without its nested Track and leaves the caller's
     * object unchanged. Because Gson is built with serializeNulls, the body still carries a
     * "track" key with a JSON null.
     */
    fun addPlaylistTrack(playlistTrack: PlaylistTrack): Observable<Optional<Playlist>> {
        return playlistApi.addPlaylistTrack(
            playlistTrack = playlistTrack.copy(track = null)
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                // Unlike the data != null pattern, a successful envelope with null data still
                // emits, wrapped as Optional(null). Subscribers must check the wrapped value
                // themselves.
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Sends the Playlist exactly as given, nested tracks and users included. updatePlaylist, by
     * contrast, strips both before sending.
     */
    fun createPlaylist(playlist: Playlist): Observable<Optional<Playlist>> {
        return playlistApi.createPlaylist(playlist)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Only type.keyName and the id go into the request. The envelope must carry a non-null
     * DataShare, or the stream errors with the code.
     */
    fun dataShareGenerateUrl(type: DataShareType, dataId: String): Observable<DataShare> {
        return sharingApi.shareGenerateUrl(
            request = DataShareGenerationRequest(
                type.keyName,
                dataId
            )
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * GETs /shares/id/{shareId}. A successful reply with no share emits Optional(null) rather than
     * erroring.
     */
    fun dataShareGetById(dataShareId: String): Observable<Optional<DataShare>> {
        return sharingApi.shareGetById(
            shareId = dataShareId
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * POSTs to /shares/viewed/{shareId} and returns whatever DataShare the server sends back,
     * possibly null.
     */
    fun dataShareViewed(dataShareId: String): Observable<Optional<DataShare>> {
        return sharingApi.shareViewed(
            shareId = dataShareId
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * DELETE on /playlists/id/{id}. Success is judged by the envelope flag alone, so an empty
     * Optional still means the delete was accepted.
     */
    fun deletePlaylist(playlistId: String): Observable<Optional<Playlist>> {
        return playlistApi.deletePlaylist(
            id = playlistId
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Both ids go into the path, /playlists/track/{playlistId}/{trackId}. The result is the
     * playlist as the server returns it after the removal.
     */
    fun deletePlaylistTrack(playlistId: String, trackId: String): Observable<Optional<Playlist>> {
        return playlistApi.deletePlaylistTrack(
            playlistId = playlistId,
            trackId = trackId
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Wraps trackId and emotionId in a TrackTagEmotionRequest body for /emotions/tag/track.
     */
    fun emotionTagTrack(trackId: String, emotionId: Int): Observable<Optional<TrackEmotion>> {
        return emotionApi.tagTrackEmotion(
            request = TrackTagEmotionRequest(
                trackId,
                emotionId
            )
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Despite the name, this Gson is the only converter for both Retrofit instances, so it also
     * writes request bodies. Dates travel as whole seconds: reading 90 gives Date(90000), and
     * writing Date(90500) gives 90 because the integer division drops the milliseconds. Gson uses
     * the JsonDeserializer when reading Date and the JsonSerializer when writing, even though both
     * are registered for the same class. The model-specific adapters come from the models' own
     * companions. serializeNulls makes null fields appear as JSON null instead of being omitted.
     */
    fun generateGsonDeserializers(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(AuthRequestParams::class.java, AuthRequestParams.getSerializer())
            .registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ -> Date(json.asLong * 1000) })
            .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { date, _, _ -> JsonPrimitive(date.time / 1000) })
            .registerTypeAdapter(FeedPost::class.java, FeedPost.deserializer)
            .registerTypeAdapter(DataShare::class.java, DataShare.deserializer)
            .registerTypeAdapter(PanelContentPopup::class.java, PanelContentPopup.deserializer)
            .registerTypeAdapter(PanelContentMusic::class.java, PanelContentMusic.deserializer)
            .registerTypeAdapter(Alert::class.java, Alert.deserializer)
            .registerTypeAdapter(YoutubeResultItem::class.java, YoutubeResultItem.deserializer)
            .serializeNulls()
            .create()
    }

    /**
     * Builds a Gson with only the seconds-based Date writer and null serialization, without any of
     * the model adapters that generateGsonDeserializers registers.
     */
    fun generateGsonSerializers(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { date, _, _ -> JsonPrimitive(date.time / 1000) })
            .serializeNulls()
            .create()
    }

    /**
     * Asks the server to build the first feed. Any successful envelope maps to true and its list
     * of posts is ignored. Failures on the request itself are retried with exponential backoff.
     */
    fun generateInitialFeed(): Observable<Boolean> {
        // A new Backoff and RxBackoff are built on every call, so retry counts and elapsed time
        // are never shared between two calls. setMaxElapsedTime caps the whole retry sequence at
        // one minute, and setMaxRetryCount allows at most five retries.
        val backoffConfigBuilder = com.yuki312.backoff.core.Backoff.Builder()
        backoffConfigBuilder.setAlgorithm(ExponentialAlgorithm(500L, 1.5, 15000L, 0.3))
        backoffConfigBuilder.setMaxElapsedTime(1L, TimeUnit.MINUTES)
        backoffConfigBuilder.setMaxRetryCount(5)
        val retryHandler = com.yuki312.backoff.rxjava2.RxBackoff(backoffConfigBuilder.build())
        retryHandler.filter { it is IOException }

        // retryWhen sits directly on the Retrofit Observable, so each retry resubscribes it and
        // sends the request again. The envelope error is created in flatMap further down, so a
        // reply with success false is not retried.
        return feedApi.generateInitialFeed()
            .retryWhen(retryHandler.observable())
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(true) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * GETs /account/notifications. The settings arrive wrapped in Optional, so a successful empty
     * reply does not error.
     */
    fun getAccountNotificationSettings(): Observable<Optional<UserNotificationSettings>> {
        return accountApi.getAccountNotificationSettings()
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * The page number goes into the path, so the default fetches /alerts/page/0. The list must be
     * non-null, or the stream errors with the code.
     */
    fun getAlerts(page: Long = 0): Observable<List<Alert>> {
        return alertApi.getAlerts(page)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Returns the alert count from /alerts/count. A successful reply without a number errors like
     * a failed one.
     */
    fun getAlertsCount(): Observable<Long> {
        return alertApi.getAlertsCount()
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Unlike the profile methods, which page with Long, this one pages with Int. Both userId and
     * page are path segments of /stories/daily.
     */
    fun getDailyStories(userId: String, page: Int = 0): Observable<List<FeedPost>> {
        return storyApi.getDailyStoriesForUser(userId, page)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * GETs /users/discover/search. An empty data field yields Optional(null) rather than an error.
     */
    fun getDiscoverSearchUsers(): Observable<Optional<List<User>>> {
        return userApi.getDiscoverSearchUsers()
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Same shape as getDiscoverSearchUsers, against /users/discover.
     */
    fun getDiscoverUsers(): Observable<Optional<List<User>>> {
        return userApi.getDiscoverUsers()
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * emotionId is sent as an Int path segment; the playlist comes back wrapped in Optional.
     */
    fun getEmotionPlaylist(emotionId: Int): Observable<Optional<Playlist>> {
        return playlistApi.getEmotionPlaylist(emotionId)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * No paging parameter: each call GETs /feed, and the server decides which posts come back.
     */
    fun getFeedPage(): Observable<Optional<List<FeedPost>>> {
        return feedApi.getFeedPage()
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * GETs /playlists/id/{id}, the same path deletePlaylist sends DELETE to.
     */
    fun getFullPlaylist(playlistId: String): Observable<Optional<Playlist>> {
        return playlistApi.getFullPlaylist(
            id = playlistId
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Takes no arguments; the server picks the playlist from the authenticated account.
     */
    fun getJust4MePlaylist(): Observable<Optional<Playlist>> {
        return playlistApi.getJust4MePlaylist()
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Requires a non-null count, so a successful reply with no data surfaces as an error with the
     * code.
     */
    fun getPlaylistCountForUser(userId: String): Observable<Long> {
        return playlistApi.getPlaylistCountForUser(userId)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Returns the plain list without an Optional wrapper. A missing list is treated as failure.
     */
    fun getPlaylistsForUser(userId: String): Observable<List<Playlist>> {
        return playlistApi.getPlaylistsForUser(userId)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * The page is an Int path segment after postId, starting from 0 by default. The result is a
     * FeedPostCommentPage rather than a bare list.
     */
    fun getPostComments(postId: String, page: Int = 0): Observable<FeedPostCommentPage> {
        return postApi.getPostComments(postId, page)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Returns the list of strings from /resources/presetAvatars. It must be non-null.
     */
    fun getPresetAvatars(): Observable<List<String>> {
        return resourcesApi.getPresetAvatars()
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * The default location is read from LocationManager each time the method is called, not once.
     * With no location, it returns Optional(null) immediately and makes no request.
     */
    fun getTagsInRadius(location: Location? = LocationManager.instance.lastUserLocation.value): Observable<Optional<List<MapTag>>> {
        return location?.let {
            // The location becomes a single path segment of the form "lat,lon". For example,
            // latitude 1.5 and longitude 2.25 give "1.5,2.25".
            tagApi.tagsInRadius("${it.latitude},${it.longitude}")
                .subscribeOn(networkScheduler)
                .observeOn(networkResultScheduler)
                .doOnError {
                    showELog(this, it.message ?: "")
                }
                .flatMap {
                    if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
                }
        } ?: Observable.just(Optional(null))
    }

    /**
     * Each corner is formatted as "lat,lng" and sent as its own path segment. The top-right corner
     * fills cornerNE and the bottom-left fills cornerSW. The page defaults to 0.
     */
    fun getTagsInRect(topRightCorner: LatLng, bottomLeftCorner: LatLng, page: Int = 0): Observable<Optional<List<MapTag>>> {
        return tagApi.tagsInRect("${topRightCorner.latitude},${topRightCorner.longitude}", "${bottomLeftCorner.latitude},${bottomLeftCorner.longitude}", page)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * excludedUserId is a required path segment, so it cannot be left empty without changing the
     * route's shape.
     */
    fun getTrackEmotionTags(trackId: String, excludedUserId: String): Observable<List<TrackEmotion>> {
        return emotionApi.getTrackEmotionTags(trackId, excludedUserId)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * GETs /tracks/related/artist/{artistId}. A null list is treated as failure.
     */
    fun getTracksRelatedByArtist(artistId: String): Observable<List<Track>> {
        return trackApi.tracksRelatedByArtist(artistId)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Same as getTracksRelatedByArtist, keyed by user instead of artist.
     */
    fun getTracksRelatedByUser(userId: String): Observable<List<Track>> {
        return trackApi.tracksRelatedByUser(userId)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Returns the account for the current token. The User must be non-null.
     */
    fun getUserAccount(): Observable<User> {
        return accountApi.getUserAccount()
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Pages with a Long that defaults to 0, placed after userId in /profile/fans.
     * getUserFollowing, getUserLikes and getUserPosts use the same layout under their own paths.
     */
    fun getUserFans(userId: String, page: Long = 0): Observable<List<User>> {
        return profileApi.getUserFans(
            userId = userId,
            page = page
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    fun getUserFollowing(userId: String, page: Long = 0): Observable<List<User>> {
        return profileApi.getUserFollowing(
            userId = userId,
            page = page
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    fun getUserLikes(userId: String, page: Long = 0): Observable<List<FeedPost>> {
        return profileApi.getUserLikes(
            userId = userId,
            page = page
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * The match value is an Int from /profile/match/{userId}. A missing value errors with the
     * code.
     */
    fun getUserMatch(userId: String): Observable<Int> {
        return profileApi.getUserMatch(
            userId = userId
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    fun getUserPosts(userId: String, page: Long = 0): Observable<List<FeedPost>> {
        return profileApi.getUserPosts(
            userId = userId,
            page = page
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Unlike the other profile reads, this returns Optional, so a successful reply without a user
     * still emits.
     */
    fun getUserProfile(userId: String): Observable<Optional<User>> {
        return profileApi.getUserProfile(
            userId = userId
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Asks ConnectivityManager for the active network. When there is none, activeNetworkInfo is
     * null and the result is false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected ?: false
    }

    /**
     * The arguments are passed to PlaylistJoinSocialRequest in the order playlistId, then shareId,
     * which is the reverse of this method's own parameter order.
     */
    fun joinSocialPlaylist(shareId: String, playlistId: String): Observable<Optional<Playlist>> {
        return playlistApi.joinSocialPlaylist(
            request = PlaylistJoinSocialRequest(
                playlistId,
                shareId
            )
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * The session id is a path segment. The track list must be non-null.
     */
    fun liveSessionHistoryGetTracks(liveSessionId: String): Observable<List<Track>> {
        return liveHistoryApi.getLiveSessionHistoryTracks(liveSessionId)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Loads playlists changed since fromTime, one page at a time, with the same five-retry,
     * one-minute exponential backoff as generateInitialFeed. Only the request is retried, not an
     * envelope with success false.
     */
    fun loadAllPlaylists(fromTime: Long, page: Int): Observable<List<Playlist>> {
        val backoffConfigBuilder = com.yuki312.backoff.core.Backoff.Builder()
        backoffConfigBuilder.setAlgorithm(ExponentialAlgorithm(500L, 1.5, 15000L, 0.3))
        backoffConfigBuilder.setMaxElapsedTime(1L, TimeUnit.MINUTES)
        backoffConfigBuilder.setMaxRetryCount(5)
        val retryHandler = com.yuki312.backoff.rxjava2.RxBackoff(backoffConfigBuilder.build())
        retryHandler.filter { it is IOException }

        return playlistApi.loadAllPlaylists(fromTime, page)
            .retryWhen(retryHandler.observable())
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Sends the caller's MigrateOldAccountRequest unchanged and requires a User back.
     */
    fun migrateOldAccount(oldAccountParams: MigrateOldAccountRequest): Observable<User> {
        return accountApi.migrateOldAccount(
            request = oldAccountParams
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * POSTs a click for the ad id. panelContentMusicClicked and panelContentPopupClicked do the
     * same under /panel/music and /panel/popup, and each returns its own optional content type.
     */
    fun panelContentAdClicked(id: String): Observable<Optional<PanelContentAd>> {
        return panelContentApi.panelAdClicked(
            id = id
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    fun panelContentMusicClicked(id: String): Observable<Optional<PanelContentMusic>> {
        return panelContentApi.panelMusicClicked(
            id = id
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    fun panelContentPopupClicked(id: String): Observable<Optional<PanelContentPopup>> {
        return panelContentApi.panelPopupClicked(
            id = id
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * lastLogin is sent as a Long path segment. The server may answer with no popup, which comes
     * back as Optional(null).
     */
    fun panelPopupGet(lastLogin: Long): Observable<Optional<PanelContentPopup>> {
        return panelContentApi.panelPopupGet(
            lastLogin = lastLogin
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Following uses POST and unfollowing uses DELETE on the same /playlists/follow/{playlistId}
     * path. Either way a successful reply maps to true, and the returned Playlist is dropped.
     */
    fun playlistSetFollowed(playlistId: String, followed: Boolean): Observable<Boolean> {
        return (
            if (followed) {
                playlistApi.followPlaylist(
                    playlistId = playlistId
                ).subscribeOn(networkScheduler)
                    .observeOn(networkResultScheduler)
                    .doOnError {
                        showELog(this, it.message ?: "")
                    }
                    .flatMap {
                        if (it.success) Observable.just(true) else Observable.error(Throwable(it.code.toString()))
                    }
            } else {
                playlistApi.unfollowPlaylist(
                    playlistId = playlistId
                ).subscribeOn(networkScheduler)
                    .observeOn(networkResultScheduler)
                    .doOnError {
                        showELog(this, it.message ?: "")
                    }
                    .flatMap {
                        if (it.success) Observable.just(true) else Observable.error(Throwable(it.code.toString()))
                    }
            }
        )
    }

    /**
     * Returns the Int sync count from /playlists/syncCount. It must be non-null.
     */
    fun pollPlaylistSyncCount(): Observable<Int> {
        return playlistApi.pollPlaylistSyncCount()
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * GETs /posts/id/{postId}. The post is wrapped in Optional.
     */
    fun postGetById(postId: String): Observable<Optional<FeedPost>> {
        return postApi.getPostById(
            postId = postId
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Liking POSTs and unliking DELETEs on /posts/like/{postId}. Both branches return the updated
     * post wrapped in Optional.
     */
    fun postSetLiked(postId: String, liked: Boolean): Observable<Optional<FeedPost>> {
        return (
            if (liked) {
                postApi.likePost(
                    postId = postId
                ).subscribeOn(networkScheduler)
                    .observeOn(networkResultScheduler)
                    .doOnError {
                        showELog(this, it.message ?: "")
                    }
                    .flatMap {
                        if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
                    }
            } else {
                postApi.unlikePost(
                    postId = postId
                ).subscribeOn(networkScheduler)
                    .observeOn(networkResultScheduler)
                    .doOnError {
                        showELog(this, it.message ?: "")
                    }
                    .flatMap {
                        if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
                    }
            }
        )
    }

    /**
     * Refreshes the token only when it is missing or has 10 seconds or less left; otherwise the
     * callback runs at once on the caller's thread. After a refresh, the setter stores the new
     * token and emits it on tokenListener. The callback then runs on a networkResultScheduler
     * thread. If the refresh fails, the error is only printed and the callback is never invoked.
     */
    fun refreshTokenIfNeeded(callback: (() -> Unit)? = null) {
        // A missing token or expiry counts as time 0, so the test always passes and a refresh
        // starts. If the token expires 5 seconds from now, subtracting 10 seconds puts the test in
        // the past, so it refreshes. If it expires 60 seconds from now, 50 seconds remain and no
        // refresh happens.
        if ((requestToken?.expires?.time ?: 0) - 10 * 1000 <= System.currentTimeMillis()) {
            accountApi.refreshToken()
                .subscribeOn(networkScheduler)
                .observeOn(networkResultScheduler)
                .doOnError {
                    showELog(this, it.message ?: "")
                }
                .flatMap {
                    val data = it.data
                    if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
                }
                .subscribeBy(
                    onError = { it.printStackTrace() },
                    onNext = { refreshResponse: RefreshResponse ->
                        requestToken = refreshResponse.token
                        callback?.invoke()
                    }
                )
                .addTo(disposableData)
        } else {
            // Runs synchronously here, before refreshTokenIfNeeded returns, unlike the refresh
            // path.
            callback?.invoke()
        }
    }

    /**
     * The playlist id goes in the path and the new title in a PlaylistRenameRequest body, sent
     * with PUT.
     */
    fun renamePlaylist(playlistId: String, title: String): Observable<Optional<Playlist>> {
        return playlistApi.renamePlaylist(
            playlistId = playlistId,
            request = PlaylistRenameRequest(
                title
            )
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Sends the caller's PostReportRequest to /posts/report and returns the post, if any, wrapped
     * in Optional.
     */
    fun reportPost(reportRequest: PostReportRequest): Observable<Optional<FeedPost>> {
        return postApi.reportPost(
            request = reportRequest
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Same as reportPost for users, through ProfileApi's /profile/report.
     */
    fun reportUserProfile(reportRequest: UserReportRequest): Observable<Optional<User>> {
        return profileApi.reportUser(
            request = reportRequest
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * POSTs to /account/requestValidationCode with no body and expects a non-null AuthResponse.
     */
    fun requestValidationCode(): Observable<AuthResponse> {
        return accountApi.requestValidationCode()
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * The raw query becomes a path segment of /playlists/search. Results are PlaylistMeta entries
     * rather than full playlists.
     */
    fun searchPlaylists(query: String): Observable<List<PlaylistMeta>> {
        return playlistApi.searchPlaylists(
            query = query
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Same as searchPlaylists, against /users/search, returning Users.
     */
    fun searchUsers(query: String): Observable<List<User>> {
        return userApi.searchUsers(
            query = query
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * POSTs the whole FeedPostComment and returns the stored comment wrapped in Optional.
     */
    fun sendComment(comment: FeedPostComment): Observable<Optional<FeedPostComment>> {
        return postApi.sendComment(
            comment = comment
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Unlike the other account setup calls, this requires a non-null User in reply.
     */
    fun setupAccount(accountSettings: SetupAccountRequest): Observable<User> {
        return accountApi.setupAccount(
            request = accountSettings
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Sends the device token request and accepts a successful reply with or without a User.
     */
    fun setupAccountDeviceToken(deviceToken: SetupAccountDeviceTokenRequest): Observable<Optional<User>> {
        return accountApi.setupAccountDeviceToken(
            request = deviceToken
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Same Optional handling as setupAccountDeviceToken, against /account/setupSocialIntegration.
     */
    fun setupAccountSocialIntegration(socialAccountIdsRequest: SetupAccountSocialIntegrationRequest): Observable<Optional<User>> {
        return accountApi.setupAccountSocialIntegration(
            request = socialAccountIdsRequest
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Returns a UserProfile rather than a User. It must be non-null.
     */
    fun setupProfile(profileSettings: SetupProfileRequest): Observable<UserProfile> {
        return accountApi.setupProfile(
            request = profileSettings
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * The reply is a bare SpotifyAuthTokenResponse with no ResponseBase envelope, so success means
     * only that accessToken is non-null. The refresh token is sent as the form field refresh_token
     * to the backend's /spotify route, so the interceptor attaches the bearer token as for any
     * backend call.
     */
    fun spotifyRefreshToken(refreshToken: String): Observable<SpotifyAuthTokenResponse> {
        return spotifyApi.tokenRefresh(
            refreshToken = refreshToken
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.accessToken != null) Observable.just(it) else Observable.error(Throwable("Spotify Refresh Token Token Error"))
            }
    }

    /**
     * Same as spotifyRefreshToken but sends the authorization code as the form field code to
     * /spotify/tokenSwap.
     */
    fun spotifySwapToken(swapCode: String): Observable<SpotifyAuthTokenResponse> {
        return spotifyApi.tokenSwap(
            code = swapCode
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.accessToken != null) Observable.just(it) else Observable.error(Throwable("Spotify Swap Token Token Error"))
            }
    }

    /**
     * The ids are joined with commas and passed through toBase64 before sending. For example,
     * ["a", "b"] becomes the encoded form of "a,b". Gson sends the result as a JSON string body.
     */
    fun syncFacebookContacts(facebookIds: List<String>): Observable<Optional<User>> {
        return userApi.syncFacebookContacts(
            encodedFacebookIds = facebookIds.joinToString(",").toBase64()
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Sends the whole list in one POST, with the same five-retry, one-minute exponential backoff
     * as loadAllPlaylists. A retry resends the entire list.
     */
    fun syncProviderPlaylists(playlists: List<Playlist>): Observable<List<Playlist>> {
        val backoffConfigBuilder = com.yuki312.backoff.core.Backoff.Builder()
        backoffConfigBuilder.setAlgorithm(ExponentialAlgorithm(500L, 1.5, 15000L, 0.3))
        backoffConfigBuilder.setMaxElapsedTime(1L, TimeUnit.MINUTES)
        backoffConfigBuilder.setMaxRetryCount(5)
        val retryHandler = com.yuki312.backoff.rxjava2.RxBackoff(backoffConfigBuilder.build())
        retryHandler.filter { it is IOException }

        return playlistApi.syncProviderPlaylists(playlists)
            .retryWhen(retryHandler.observable())
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Same encoding as syncFacebookContacts, applied to phone numbers and sent to
     * /users/sync/contacts.
     */
    fun syncUserContacts(phones: List<String>): Observable<Optional<User>> {
        return userApi.syncUserContacts(
            encodedPhones = phones.joinToString(",").toBase64()
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Reports a play to the server when the track has an id and there is reason to trust the
     * provider data. Otherwise it first has the server parse the track, then calls itself once
     * with force = true and a playable provider from the parsed track. The forced call always
     * takes the direct branch if the id is non-empty.
     */
    fun trackNotifyPlaying(track: Track, provider: TrackProvider, force: Boolean = false): Observable<Optional<Track>> {
        // Read once per call. A null location sends null latitude and longitude in the request.
        val location = LocationManager.instance.lastUserLocation.value

        // For example, id "x" with a provider duration of 0 that is neither live nor forced goes
        // to parsing. Id "x" with duration 30 goes straight to notifyPlaying. An empty id always
        // goes to parsing, even with force.
        return if (track.id.isNotEmpty() && (track.isLiveTrack || provider.duration > 0 || force)) {
            trackApi.notifyPlayingTrack(
                trackId = track.id,
                request = TrackNotifyPlayingRequest(
                    provider,
                    location?.latitude,
                    location?.longitude
                )
            )
                .subscribeOn(networkScheduler)
                .observeOn(networkResultScheduler)
                .doOnError {
                    showELog(this, it.message ?: "")
                }
                .flatMap {
                    if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
                }
        } else {
            // This mutates the caller's Track, so after the call its providers list is never null,
            // even if parsing fails.
            if (track.providers == null) {
                track.providers = arrayListOf<TrackProvider>()
            }

            // switchMap follows the single parsed result. The provider type is derived from the
            // original provider's providerId, so the retry uses the same kind of provider taken
            // from the parsed track.
            trackParse(track)
                .switchMap { trackRes ->
                    trackRes.value?.let { track ->
                        track.getPlayableProvider(MusicProvidersManager.MusicProviderType.from(provider.providerId))?.let { newProvider ->
                            trackNotifyPlaying(track, newProvider, force = true)
                        }
                    }
                }
        }
    }

    /**
     * Posts the Track to /tracks/parseTrack. switchMap behaves like the flatMap used elsewhere
     * here, because the Retrofit Observable emits a single body.
     */
    fun trackParse(track: Track): Observable<Optional<Track>> {
        return trackApi.preparePlayingTrack(track)
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .switchMap {
                if (it.success) {
                    Observable.just(Optional(it.data))
                } else {
                    Observable.error(Throwable(it.code.toString()))
                }
            }
    }

    /**
     * Like postSetLiked, a POST likes and a DELETE unlikes on the same /tracks/like/{trackId}
     * path, and both return the track in Optional.
     */
    fun trackSetLiked(trackId: String, liked: Boolean): Observable<Optional<Track>> {
        return (
            if (liked) {
                trackApi.likeTrack(
                    trackId = trackId
                ).subscribeOn(networkScheduler)
                    .observeOn(networkResultScheduler)
                    .doOnError {
                        showELog(this, it.message ?: "")
                    }
                    .flatMap {
                        if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
                    }
            } else {
                trackApi.unlikeTrack(
                    trackId = trackId
                ).subscribeOn(networkScheduler)
                    .observeOn(networkResultScheduler)
                    .doOnError {
                        showELog(this, it.message ?: "")
                    }
                    .flatMap {
                        if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
                    }
            }
        )
    }

    /**
     * PUTs the full settings object and returns the stored settings, possibly null, wrapped in
     * Optional.
     */
    fun updateAccountNotificationSettings(settings: UserNotificationSettings): Observable<Optional<UserNotificationSettings>> {
        return accountApi.updateAccountNotificationSettings(
            settings = settings
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * POSTs the region request to /account/updateRegion.
     */
    fun updateAccountRegion(region: UpdateUserRegionRequest): Observable<Optional<User>> {
        return accountApi.updateAccountRegion(
            request = region
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Only a copy is sent, so the caller's Playlist keeps its tracks and users. copy() alone is
     * shallow, so the two fields are replaced on the copy rather than edited in place.
     */
    fun updatePlaylist(playlist: Playlist): Observable<Optional<Playlist>> {
        return playlistApi.updatePlaylist(
            playlist = playlist.copy().also {
                // Each PlaylistTrack is copied with its nested Track set to null, so only the
                // track references travel, as in addPlaylistTrack. A null track list stays null.
                it.playlistTracks = it.playlistTracks?.toMutableList()?.map { track -> track.copy(track = null) }?.toMutableList()
                // Users are never sent on update. With serializeNulls the body carries
                // playlistUsers as JSON null.
                it.playlistUsers = null
            }
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Only privacy.type is sent, in a PlaylistPrivacyRequest body; the id goes in the path.
     */
    fun updatePlaylistPrivacy(id: String, privacy: PrivacyMode): Observable<Optional<Playlist>> {
        return playlistApi.updatePlaylistPrivacy(
            playlistId = id,
            request = PlaylistPrivacyRequest(
                privacy.type
            )
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Same as updatePlaylistPrivacy for the account, via PUT /profile/privacy.
     */
    fun updateUserPrivacy(privacy: PrivacyMode): Observable<Optional<User>> {
        return profileApi.updateUserPrivacy(
            request = UpdateUserPrivacyRequest(
                privacy.type
            )
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * PUTs the caller's UpdateUserProfileRequest to /profile and returns the updated User, if any.
     */
    fun updateUserProfile(profileUpdateReq: UpdateUserProfileRequest): Observable<Optional<User>> {
        return profileApi.updateUserProfile(
            request = profileUpdateReq
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * Follow is a POST and unfollow a DELETE on /users/follow/{userId}. Each branch returns the
     * user wrapped in Optional.
     */
    fun userSetFollowed(userId: String, followed: Boolean): Observable<Optional<User>> {
        return (
            if (followed) {
                userApi.followUser(
                    userId = userId
                ).subscribeOn(networkScheduler)
                    .observeOn(networkResultScheduler)
                    .doOnError {
                        showELog(this, it.message ?: "")
                    }
                    .flatMap {
                        if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
                    }
            } else {
                userApi.unfollowUser(
                    userId = userId
                ).subscribeOn(networkScheduler)
                    .observeOn(networkResultScheduler)
                    .doOnError {
                        showELog(this, it.message ?: "")
                    }
                    .flatMap {
                        if (it.success) Observable.just(Optional(it.data)) else Observable.error(Throwable(it.code.toString()))
                    }
            }
        )
    }

    /**
     * Wraps the code in a ValidateCodeRequest and requires a User in reply. This is the only chain
     * that also prints the stack trace before logging.
     */
    fun validatePhoneAuth(code: String): Observable<User> {
        return accountApi.validatePhoneAuth(
            request = ValidateCodeRequest(
                code
            )
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                it.printStackTrace()
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    /**
     * data is a Boolean and only needs to be non-null, so a taken username arrives as false, not
     * as an error.
     */
    fun validateUsername(username: String): Observable<Boolean> {
        return accountApi.validateUsername(
            username = username
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                val data = it.data
                if (it.success && data != null) Observable.just(data) else Observable.error(Throwable(it.code.toString()))
            }
    }

    fun youtubeLoadVideo(videoUrl: String): Observable<YoutubeResultItem> {
        return youtubeApi.performSearch(
            url = videoUrl
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                it.items?.firstOrNull()?.let { item -> Observable.just(item) }
                    ?: Observable.error(Throwable("Youtube loadVideo error"))
            }
    }

    /**
     * Emits the item list exactly as parsed, with no check on it.
     */
    fun youtubeSearch(searchUrl: String): Observable<List<YoutubeResultItem>> {
        return youtubeApi.performSearch(
            url = searchUrl
        )
            .subscribeOn(networkScheduler)
            .observeOn(networkResultScheduler)
            .doOnError {
                showELog(this, it.message ?: "")
            }
            .flatMap {
                Observable.just(it.items)
            }
    }

    /**
     * Runs after the property initializers above, so gsonConverter and requestBaseUrl are already
     * set. It must assign both Retrofit fields before any lazy API field is read.
     */
    init {
        // One client with both auth hooks serves both Retrofit instances. The synchronous token
        // calls made from the hooks therefore pass through the same interceptor. The timeouts are
        // 30 seconds to connect, 20 to read and 60 to write.
        val httpClient = OkHttpClient.Builder()
            .addInterceptor(AuthHeaderInterceptor())
            .authenticator(JWTAuthenticator())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        // createWithScheduler makes Retrofit subscribe each call on networkScheduler even where a
        // chain omits subscribeOn.
        retrofitInstance = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gsonConverter))
            .baseUrl(requestBaseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(networkScheduler))
            .client(httpClient)
            .build()

        // Has no call adapter, so it only serves interfaces that return Call, like
        // AccountAuthApiSynchronous.
        retrofitSynchronousInstance = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gsonConverter))
            .baseUrl(requestBaseUrl)
            .client(httpClient)
            .build()
    }

    /**
     * OkHttp calls this after a 401. It returns either a new request to retry, or null to stop. It
     * relies on AuthHeaderInterceptor: a request that already carried Authorization is given up. A
     * request that carried none gets a token, either the current one if still valid or a new one
     * from a blocking login by user id.
     */
    private inner class JWTAuthenticator : Authenticator {
        override fun authenticate(route: Route?, response: Response): Request? {
            if (response.request().header("Authorization") != null) {
                return null // Give up, we've already failed to authenticate.
            }

            // Logs the rejected response at debug level before any decision is made.
            showDLog(this, String.format("OkHttp AUTHENTICATING FOR RESPONSE: %s", response))

            // Without a current user id there is nothing to log in with, so no token is looked
            // for.
            if (AppManager.instance.currentUserId != null) {
                // Another request may have stored a valid token while this one waited. Such a
                // token is reused without a new login.
                if (requestToken != null && (requestToken?.expires?.time ?: 0) > System.currentTimeMillis()) {
                    return response.request().newBuilder().header("Authorization", String.format("Bearer %s", requestToken!!.token)).build() // another call got the token meanwhile
                } else {
                    // Blocks this OkHttp thread on a login by user id. The call goes to
                    // /account/auth, which the interceptor never adds a token to. A failed or
                    // empty reply sets requestToken to null, and the setter emits nothing for
                    // null.
                    requestToken = accountApiSynchronous
                        .authenticate(
                            AuthRequestParams(
                                AuthRequestType.AUTH_REQTYPE_USERID,
                                AppManager.instance.currentUserId!!
                            )
                        )
                        .execute().body()?.data?.token

                    if (requestToken != null) {
                        showVLog(this, "OkHttp Authenticating")

                        return response.request().newBuilder()
                            .header("Authorization", String.format("Bearer %s", requestToken!!.token))
                            .build()
                    }
                }
            }

            return response.request()
        }
    }

    /**
     * Runs before every request on the shared client. For backend requests other than
     * /account/auth, with a current user, it attaches the stored token. In the last 10 seconds
     * before expiry, it first refreshes the token with a blocking call. Requests that leave here
     * without Authorization are the ones JWTAuthenticator handles after a 401.
     */
    private inner class AuthHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The Content-Encoding header is added before the host check, so requests to other
            // hosts carry it too.
            val request = chain
                .request()
                .newBuilder()
                .addHeader("Content-Encoding", "gzip")
                .build()

            // Only URLs that contain requestBaseUrl get token handling. YoutubeApi's absolute URLs
            // pass straight through here.
            if (!request.url().toString().contains(requestBaseUrl)) {
                return chain.proceed(request)
            }

            // The /account/auth exclusion lets the authenticator's own login call pass without a
            // token, so no token logic runs inside that call.
            if (AppManager.instance.currentUserId != null && !request.url().encodedPath().equals("/account/auth")) {
                // An expired or missing token skips both branches below, so the request goes out
                // without Authorization.
                if (requestToken != null && (requestToken?.expires?.time ?: 0) > System.currentTimeMillis()) {
                    // More than 10 seconds left, or the request is itself the refresh call: the
                    // current token is attached. For example, a token expiring 30 seconds from now
                    // is attached as is. The refresh exception matters because the blocking
                    // refresh below runs through this same interceptor while the token is still in
                    // its last 10 seconds. Without it, that call would try to refresh again.
                    if ((requestToken?.expires?.time ?: 0) - 10 * 1000 > System.currentTimeMillis() || request.url().encodedPath().equals("/account/refreshToken")) {
                        return chain.proceed(request.newBuilder().addHeader("Authorization", String.format("Bearer %s", requestToken!!.token)).build())
                    } else {
                        // Blocks this OkHttp thread for the refresh. An IOException from execute()
                        // propagates as this request's failure. An unsuccessful or empty reply
                        // leaves requestToken null, so the request falls through without a token.
                        requestToken = accountApiSynchronous.refreshToken().execute().body()?.data?.token

                        if (requestToken != null) {
                            return chain.proceed(request.newBuilder().addHeader("Authorization", String.format("Bearer %s", requestToken!!.token)).build())
                        }
                    }
                }
            }

            // Reached for other-host requests, /account/auth, a missing user, an expired token or
            // a failed refresh.
            return chain.proceed(request)
        }
    }

    /**
     * Reactive endpoints under /account, bound to retrofitInstance. authenticate and refreshToken
     * share their paths with AccountAuthApiSynchronous, which the auth hooks use instead.
     */
    interface AccountAuthApi {
        @POST("/account/auth")
        fun authenticate(@Body params: AuthRequestParams): Observable<ResponseBase<AuthResponse>>

        @GET("/account/notifications")
        fun getAccountNotificationSettings(): Observable<ResponseBase<UserNotificationSettings>>

        @GET("/account")
        fun getUserAccount(): Observable<ResponseBase<User>>

        @POST("/account/migrate")
        fun migrateOldAccount(@Body request: MigrateOldAccountRequest): Observable<ResponseBase<User>>

        @GET("/account/refreshToken")
        fun refreshToken(): Observable<ResponseBase<RefreshResponse>>

        @POST("/account/requestValidationCode")
        fun requestValidationCode(): Observable<ResponseBase<AuthResponse>>

        @POST("/account/setup")
        fun setupAccount(@Body request: SetupAccountRequest): Observable<ResponseBase<User>>

        @POST("/account/updateDeviceToken")
        fun setupAccountDeviceToken(@Body request: SetupAccountDeviceTokenRequest): Observable<ResponseBase<User>>

        @POST("/account/setupSocialIntegration")
        fun setupAccountSocialIntegration(@Body request: SetupAccountSocialIntegrationRequest): Observable<ResponseBase<User>>

        @POST("/account/setupProfile")
        fun setupProfile(@Body request: SetupProfileRequest): Observable<ResponseBase<UserProfile>>

        @PUT("/account/notifications")
        fun updateAccountNotificationSettings(@Body settings: UserNotificationSettings): Observable<ResponseBase<UserNotificationSettings>>

        @POST("/account/updateRegion")
        fun updateAccountRegion(@Body request: UpdateUserRegionRequest): Observable<ResponseBase<User>>

        @POST("/account/validatePhone")
        fun validatePhoneAuth(@Body request: ValidateCodeRequest): Observable<ResponseBase<User>>

        @GET("/account/validateUsername/{username}")
        fun validateUsername(@Path("username") username: String): Observable<ResponseBase<Boolean>>

        companion object {
            fun create(retrofitInstance: Retrofit): AccountAuthApi {
                return retrofitInstance.create(AccountAuthApi::class.java)
            }
        }
    }

    interface AlertApi {
        @GET("/alerts/page/{page}")
        fun getAlerts(@Path("page") page: Long): Observable<ResponseBase<List<Alert>>>

        @GET("/alerts/count")
        fun getAlertsCount(): Observable<ResponseBase<Long>>

        companion object {
            fun create(retrofitInstance: Retrofit): AlertApi {
                return retrofitInstance.create(AlertApi::class.java)
            }
        }
    }

    /**
     * Blocking twins of the login and refresh routes, for retrofitSynchronousInstance. They return
     * Call so the interceptor and authenticator can execute() inline. The explicit JSON headers
     * are added to each call.
     */
    interface AccountAuthApiSynchronous {
        @Headers("Content-Type: application/json;charset=utf-8", "Accept: application/json")
        @POST("/account/auth")
        fun authenticate(@Body params: AuthRequestParams): Call<ResponseBase<AuthResponse>>

        @GET("/account/refreshToken")
        @Headers("Content-Type: application/json;charset=utf-8", "Accept: application/json")
        fun refreshToken(): Call<ResponseBase<RefreshResponse>>

        companion object {
            fun create(retrofitInstance: Retrofit): AccountAuthApiSynchronous {
                return retrofitInstance.create(AccountAuthApiSynchronous::class.java)
            }
        }
    }

    interface EmotionApi {
        @GET("/emotions/tags/track/{trackId}/{excludedUserId}")
        fun getTrackEmotionTags(@Path("trackId") trackId: String, @Path("excludedUserId") excludedUserId: String): Observable<ResponseBase<List<TrackEmotion>>>

        @POST("/emotions/tag/track")
        fun tagTrackEmotion(@Body request: TrackTagEmotionRequest): Observable<ResponseBase<TrackEmotion>>

        companion object {
            fun create(retrofitInstance: Retrofit): EmotionApi {
                return retrofitInstance.create(EmotionApi::class.java)
            }
        }
    }

    /**
     * generateInitialFeed and getFeedPage call the first two routes. refreshFullFeed is declared
     * alongside them.
     */
    interface FeedApi {
        @POST("/feed/generate/initial")
        fun generateInitialFeed(): Observable<ResponseBase<List<FeedPost>>>

        @GET("/feed")
        fun getFeedPage(): Observable<ResponseBase<List<FeedPost>>>

        @POST("/feed/generate")
        fun refreshFullFeed(): Observable<ResponseBase<List<FeedPost>>>

        companion object {
            fun create(retrofitInstance: Retrofit): FeedApi {
                return retrofitInstance.create(FeedApi::class.java)
            }
        }
    }

    interface LiveHistoryApi {
        @GET("/liveHistory/tracks/{liveSessionId}")
        fun getLiveSessionHistoryTracks(@Path("liveSessionId") liveSessionId: String): Observable<ResponseBase<List<Track>>>

        companion object {
            fun create(retrofitInstance: Retrofit): LiveHistoryApi {
                return retrofitInstance.create(LiveHistoryApi::class.java)
            }
        }
    }

    interface PanelContentApi {
        @POST("/panel/ad/click/{id}")
        fun panelAdClicked(@Path("id") id: String): Observable<ResponseBase<PanelContentAd>>

        @POST("/panel/music/click/{id}")
        fun panelMusicClicked(@Path("id") id: String): Observable<ResponseBase<PanelContentMusic>>

        @POST("/panel/popup/click/{id}")
        fun panelPopupClicked(@Path("id") id: String): Observable<ResponseBase<PanelContentPopup>>

        @GET("/panel/popup/{lastLogin}")
        fun panelPopupGet(@Path("lastLogin") lastLogin: Long): Observable<ResponseBase<PanelContentPopup>>

        companion object {
            fun create(retrofitInstance: Retrofit): PanelContentApi {
                return retrofitInstance.create(PanelContentApi::class.java)
            }
        }
    }

    /**
     * Every route under /playlists. follow and unfollow, and like and unlike in the other
     * interfaces, share one path and differ only by HTTP method.
     */
    interface PlaylistApi {
        @POST("/playlists/track/add")
        fun addPlaylistTrack(@Body playlistTrack: PlaylistTrack): Observable<ResponseBase<Playlist>>

        @POST("/playlists")
        fun createPlaylist(@Body playlist: Playlist): Observable<ResponseBase<Playlist>>

        @DELETE("/playlists/id/{id}")
        fun deletePlaylist(@Path("id") id: String): Observable<ResponseBase<Playlist>>

        @DELETE("/playlists/track/{playlistId}/{trackId}")
        fun deletePlaylistTrack(@Path("playlistId") playlistId: String, @Path("trackId") trackId: String): Observable<ResponseBase<Playlist>>

        @POST("/playlists/follow/{playlistId}")
        fun followPlaylist(@Path("playlistId") playlistId: String): Observable<ResponseBase<Playlist>>

        @GET("/playlists/emotion/{emotionId}")
        fun getEmotionPlaylist(@Path("emotionId") emotionId: Int): Observable<ResponseBase<Playlist>>

        @GET("/playlists/id/{id}")
        fun getFullPlaylist(@Path("id") id: String): Observable<ResponseBase<Playlist>>

        @GET("/playlists/just4me")
        fun getJust4MePlaylist(): Observable<ResponseBase<Playlist>>

        @GET("/playlists/count/user/{userId}")
        fun getPlaylistCountForUser(@Path("userId") userId: String): Observable<ResponseBase<Long>>

        @GET("/playlists/user/{userId}")
        fun getPlaylistsForUser(@Path("userId") userId: String): Observable<ResponseBase<List<Playlist>>>

        @POST("/playlists/social/join")
        fun joinSocialPlaylist(@Body request: PlaylistJoinSocialRequest): Observable<ResponseBase<Playlist>>

        @GET("/playlists/load/{fromTime}/{page}")
        fun loadAllPlaylists(@Path("fromTime") fromTime: Long, @Path("page") page: Int): Observable<ResponseBase<List<Playlist>>>

        @GET("/playlists/syncCount")
        fun pollPlaylistSyncCount(): Observable<ResponseBase<Int>>

        @PUT("/playlists/rename/{playlistId}")
        fun renamePlaylist(@Path("playlistId") playlistId: String, @Body request: PlaylistRenameRequest): Observable<ResponseBase<Playlist>>

        @GET("/playlists/search/{query}")
        fun searchPlaylists(@Path("query") query: String): Observable<ResponseBase<List<PlaylistMeta>>>

        @POST("/playlists/syncProviderPlaylists")
        fun syncProviderPlaylists(@Body playlists: List<Playlist>): Observable<ResponseBase<List<Playlist>>>

        @DELETE("/playlists/follow/{playlistId}")
        fun unfollowPlaylist(@Path("playlistId") playlistId: String): Observable<ResponseBase<Playlist>>

        @PUT("/playlists")
        fun updatePlaylist(@Body playlist: Playlist): Observable<ResponseBase<Playlist>>

        @PUT("/playlists/privacy/{playlistId}")
        fun updatePlaylistPrivacy(@Path("playlistId") playlistId: String, @Body request: PlaylistPrivacyRequest): Observable<ResponseBase<Playlist>>

        companion object {
            fun create(retrofitInstance: Retrofit): PlaylistApi {
                return retrofitInstance.create(PlaylistApi::class.java)
            }
        }
    }

    interface PostApi {
        @GET("/posts/id/{postId}")
        fun getPostById(@Path("postId") postId: String): Observable<ResponseBase<FeedPost>>

        @GET("/posts/comments/{postId}/{page}")
        fun getPostComments(@Path("postId") postId: String, @Path("page") page: Int): Observable<ResponseBase<FeedPostCommentPage>>

        @POST("/posts/like/{postId}")
        fun likePost(@Path("postId") postId: String): Observable<ResponseBase<FeedPost>>

        @POST("/posts/report")
        fun reportPost(@Body request: PostReportRequest): Observable<ResponseBase<FeedPost>>

        @POST("/posts/comment")
        fun sendComment(@Body comment: FeedPostComment): Observable<ResponseBase<FeedPostComment>>

        @DELETE("/posts/like/{postId}")
        fun unlikePost(@Path("postId") postId: String): Observable<ResponseBase<FeedPost>>

        companion object {
            fun create(retrofitInstance: Retrofit): PostApi {
                return retrofitInstance.create(PostApi::class.java)
            }
        }
    }

    interface ProfileApi {
        @GET("/profile/fans/{userId}/{page}")
        fun getUserFans(@Path("userId") userId: String, @Path("page") page: Long): Observable<ResponseBase<List<User>>>

        @GET("/profile/following/{userId}/{page}")
        fun getUserFollowing(@Path("userId") userId: String, @Path("page") page: Long): Observable<ResponseBase<List<User>>>

        @GET("/profile/likes/{userId}/{page}")
        fun getUserLikes(@Path("userId") userId: String, @Path("page") page: Long): Observable<ResponseBase<List<FeedPost>>>

        @GET("/profile/match/{userId}")
        fun getUserMatch(@Path("userId") userId: String): Observable<ResponseBase<Int>>

        @GET("/profile/posts/{userId}/{page}")
        fun getUserPosts(@Path("userId") userId: String, @Path("page") page: Long): Observable<ResponseBase<List<FeedPost>>>

        @GET("/profile/id/{userId}")
        fun getUserProfile(@Path("userId") userId: String): Observable<ResponseBase<User>>

        @POST("/profile/report")
        fun reportUser(@Body request: UserReportRequest): Observable<ResponseBase<User>>

        @PUT("/profile/privacy")
        fun updateUserPrivacy(@Body request: UpdateUserPrivacyRequest): Observable<ResponseBase<User>>

        @PUT("/profile")
        fun updateUserProfile(@Body request: UpdateUserProfileRequest): Observable<ResponseBase<User>>

        companion object {
            fun create(retrofitInstance: Retrofit): ProfileApi {
                return retrofitInstance.create(ProfileApi::class.java)
            }
        }
    }

    /**
     * Form-encoded POSTs whose replies are raw SpotifyAuthTokenResponse objects, not ResponseBase
     * envelopes.
     */
    interface SpotifyApi {
        @FormUrlEncoded
        @POST("/spotify/tokenRefresh")
        fun tokenRefresh(@Field("refresh_token") refreshToken: String): Observable<SpotifyAuthTokenResponse>

        @FormUrlEncoded
        @POST("/spotify/tokenSwap")
        fun tokenSwap(@Field("code") code: String): Observable<SpotifyAuthTokenResponse>

        companion object {
            fun create(retrofitInstance: Retrofit): SpotifyApi {
                return retrofitInstance.create(SpotifyApi::class.java)
            }
        }
    }

    interface SharingApi {
        @POST("/shares")
        fun shareGenerateUrl(@Body request: DataShareGenerationRequest): Observable<ResponseBase<DataShare>>

        @GET("/shares/id/{shareId}")
        fun shareGetById(@Path("shareId") shareId: String): Observable<ResponseBase<DataShare>>

        @POST("/shares/viewed/{shareId}")
        fun shareViewed(@Path("shareId") shareId: String): Observable<ResponseBase<DataShare>>

        companion object {
            fun create(retrofitInstance: Retrofit): SharingApi {
                return retrofitInstance.create(SharingApi::class.java)
            }
        }
    }

    interface StoryApi {
        @GET("/stories/daily/{userId}/{page}")
        fun getDailyStoriesForUser(@Path("userId") userId: String, @Path("page") page: Int): Observable<ResponseBase<List<FeedPost>>>

        companion object {
            fun create(retrofitInstance: Retrofit): StoryApi {
                return retrofitInstance.create(StoryApi::class.java)
            }
        }
    }

    /**
     * The page default of 0 on tagsInRect only applies when Kotlin code omits the argument.
     * getTagsInRect always passes its own page.
     */
    interface TagApi {
        @GET("/tags/radius/{location}")
        fun tagsInRadius(@Path("location") location: String): Observable<ResponseBase<List<MapTag>>>

        @GET("/tags/rect/{cornerNE}/{cornerSW}/{page}")
        fun tagsInRect(
            @Path("cornerNE") cornerNE: String,
            @Path("cornerSW") cornerSW: String,
            @Path("page") page: Int = 0
        ): Observable<ResponseBase<List<MapTag>>>

        companion object {
            fun create(retrofitInstance: Retrofit): TagApi {
                return retrofitInstance.create(TagApi::class.java)
            }
        }
    }

    interface TrackApi {
        @POST("/tracks/like/{trackId}")
        fun likeTrack(@Path("trackId") trackId: String): Observable<ResponseBase<Track>>

        @POST("/tracks/notifyPlaying/{trackId}")
        fun notifyPlayingTrack(@Path("trackId") trackId: String, @Body request: TrackNotifyPlayingRequest): Observable<ResponseBase<Track>>

        @POST("/tracks/parseTrack")
        fun preparePlayingTrack(@Body track: Track): Observable<ResponseBase<Track>>

        @GET("/tracks/related/artist/{artistId}")
        fun tracksRelatedByArtist(@Path("artistId") artistId: String): Observable<ResponseBase<List<Track>>>

        @GET("/tracks/related/user/{userId}")
        fun tracksRelatedByUser(@Path("userId") userId: String): Observable<ResponseBase<List<Track>>>

        @DELETE("/tracks/like/{trackId}")
        fun unlikeTrack(@Path("trackId") trackId: String): Observable<ResponseBase<Track>>

        companion object {
            fun create(retrofitInstance: Retrofit): TrackApi {
                return retrofitInstance.create(TrackApi::class.java)
            }
        }
    }

    interface UserApi {
        @POST("/users/follow/{userId}")
        fun followUser(@Path("userId") userId: String): Observable<ResponseBase<User>>

        @GET("/users/discover/search")
        fun getDiscoverSearchUsers(): Observable<ResponseBase<List<User>>>

        @GET("/users/discover")
        fun getDiscoverUsers(): Observable<ResponseBase<List<User>>>

        @GET("/users/search/{query}")
        fun searchUsers(@Path("query") query: String): Observable<ResponseBase<List<User>>>

        /**
         * The body is a bare String, so the Gson converter sends it as a JSON string literal.
         */
        @POST("/users/sync/facebook")
        fun syncFacebookContacts(@Body encodedFacebookIds: String): Observable<ResponseBase<User>>

        @POST("/users/sync/contacts")
        fun syncUserContacts(@Body encodedPhones: String): Observable<ResponseBase<User>>

        @DELETE("/users/follow/{userId}")
        fun unfollowUser(@Path("userId") userId: String): Observable<ResponseBase<User>>

        companion object {
            fun create(retrofitInstance: Retrofit): UserApi {
                return retrofitInstance.create(UserApi::class.java)
            }
        }
    }

    interface ResourcesApi {
        @GET("/resources/presetAvatars")
        fun getPresetAvatars(): Observable<ResponseBase<List<String>>>

        companion object {
            fun create(retrofitInstance: Retrofit): ResourcesApi {
                return retrofitInstance.create(ResourcesApi::class.java)
            }
        }
    }

    interface YoutubeApi {
        @GET
        fun loadVideo(@Url url: String): Observable<YoutubeSearchResponse>

        @GET
        fun performSearch(@Url url: String): Observable<YoutubeSearchResponse>

        companion object {
            fun create(retrofitInstance: Retrofit): YoutubeApi {
                return retrofitInstance.create(YoutubeApi::class.java)
            }
        }
    }

    /**
     * Holds state shared by every RESTManager: both schedulers, the current token and its
     * listener. A second instance would share the same token.
     */
    companion object {
        /**
         * Because the LinkedBlockingQueue is unbounded, tasks beyond the core count wait in the
         * queue and no thread past numberThreads is started. The rejection policy therefore only
         * matters once the executor stops accepting tasks. The 60000 ms keep-alive applies to
         * threads above the core count.
         */
        private fun createFixedDiscardingThreadPool(numberThreads: Int, prefix: String, groupName: String): ExecutorService {
            return ThreadPoolExecutor(
                numberThreads,
                numberThreads + 5,
                60000,
                TimeUnit.MILLISECONDS,
                LinkedBlockingQueue(),
                BackgroundThreadFactory(prefix, groupName),
                POLICY_DISCARD
            )
        }

        /**
         * Declared before the two schedulers because companion properties initialize in text
         * order. If it came after them, the executor would receive null and ThreadPoolExecutor
         * would throw.
         */
        private val POLICY_DISCARD = ThreadPoolExecutor.DiscardPolicy()
        /**
         * Ten threads send requests, and every chain above subscribes on them.
         */
        private val networkScheduler = Schedulers.from(createFixedDiscardingThreadPool(10, "network-", "networkExecutor"))
        /**
         * Twenty threads deliver results, and every chain above observes on them, so doOnError,
         * flatMap and subscriber callbacks run here unless a caller switches threads.
         */
        private val networkResultScheduler = Schedulers.from(createFixedDiscardingThreadPool(20, "network-res-", "networkResultExecutor"))

        /**
         * Emits each non-null token as it is stored, on whichever thread stored it: an OkHttp
         * thread or a result thread. Being a PublishSubject, it does not replay earlier tokens to
         * late subscribers.
         */
        val tokenListener: PublishSubject<TokenResponse> = PublishSubject.create()

        /**
         * Shared by the interceptor, the authenticator and refreshTokenIfNeeded. The setter is
         * internal, so code outside the module can read it but only clear it through logout.
         */
        var requestToken: TokenResponse? = null
            internal set(value) {
                field = value
                // Only non-null values reach listeners, so clearing the token, whether by logout
                // or a failed refresh, is never announced.
                if (value != null) {
                    tokenListener.onNext(value)
                }
            }

        /**
         * Clears the token without emitting on tokenListener. Afterwards the interceptor sends
         * backend requests without Authorization until a login stores a new token.
         */
        fun logout() {
            requestToken = null
        }

        /**
         * Kotlin's default lazy is synchronized, so concurrent first access builds a single
         * RESTManager.
         */
        val instance by lazy {
            RESTManager()
        }
    }
}
