/*
 * Hosts the app's main screen and turns opened share links into actions. onCreate sets up the feed
 * navigation stack, the split view and floating player, bottom messages, the user's playlist view
 * model and notification observing. A VIEW intent puts a share id in the URI host; it arrives
 * either from onCreate on a cold start or later through onNewIntent. The share is then fetched
 * over REST and passed to handleDataShare, which either routes straight to a user profile or fills
 * a BottomOptionSheet with options chosen by share and post type. Every Rx subscription goes into
 * one CompositeDisposable that onDestroy disposes, and the two lateinit fields must be set in
 * onCreate before initializeSequence or onNewIntent use them.
 */
package co.lanvabex.sequences.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.services.FCMMessagingService
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.utilities.AnalyticsLogger.AnalyticsEvent.SHARE_VIEWED
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingScreen
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.models.Chart
import co.lanvabex.models.DataShare
import co.lanvabex.models.DataShareType
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.FeedPostDataType.ARTIST_PLAYLIST
import co.lanvabex.models.FeedPostDataType.CHART
import co.lanvabex.models.FeedPostDataType.CHART_WITH_COVER
import co.lanvabex.models.FeedPostDataType.EMOTION_TAG
import co.lanvabex.models.FeedPostDataType.PANEL_CONTENT_MUSIC
import co.lanvabex.models.FeedPostDataType.PLAYLIST
import co.lanvabex.models.FeedPostDataType.RECENTLY_PLAYED_TRACK
import co.lanvabex.models.FeedPostDataType.TRACK_LIKE
import co.lanvabex.models.FeedPostDataType.USER_PLAYLIST
import co.lanvabex.models.LiveSession
import co.lanvabex.models.LiveSessionHistory
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.User
import co.lanvabex.sequences.feed.FeedFragment
import co.lanvabex.sequences.global.messages.BottomMessagesViewManager
import co.lanvabex.sequences.global.messages.PostMessagesFragment
import co.lanvabex.sequences.global.splitview.SplitViewManager
import co.lanvabex.sequences.profile.user.UserPlaylistsViewModel
import co.lanvabex.sequences.profile.user.UserProfileFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts both as a routed screen and as the SplitViewInterface passed to SplitViewManager in
 * onCreate, supplying its layout, content view, toolbar id and player view through the overrides
 * below.
 */
class MainActivity : RoutingScreen(), SplitViewManager.SplitViewInterface {

    /**
     * Static routing values this screen exposes through RoutingScreenFactory; fragmentContainerId
     * points at the same mainContainer that the feed stack and the profile navigation in
     * handleDataShare use.
     */
    companion object : RoutingScreenFactory {
        override var urlHost = "main"
        /**
         * The template holds a single %s, which getInitializationUrl fills with the Base64 URL
         * encoded sub-screen.
         */
        override var queryFormat: String? = "${keyOpenScreen}=%s"
        override var screenClass: Class<*> = MainActivity::class.java
        override var fragmentContainerId: Int? = R.id.mainContainer
        override var arguments: MutableList<Bundle>? = null

        const val keyOpenScreen = "keyOpenScreen"

        /**
         * Starts from getUrlBase and appends ?keyOpenScreen=<encoded value> only when subScreen is
         * non-null; with no argument the base URL is returned unchanged. Because queryFormat is a
         * var, setting it to null elsewhere would make the !! below throw.
         */
        fun getInitializationUrl(subScreen: String? = null): String {
            var url = getUrlBase()

            subScreen?.let {
                url = "$url?${String.format(queryFormat!!, it.toBase64UrlEncoded())}"
            }
            return url
        }
    }

    //Properties
    internal val disposableSubscription = CompositeDisposable()
    /**
     * Created in onCreate right after setContentView; onNewIntent shows it before a share fetch,
     * and both outcomes of that fetch dismiss it.
     */
    internal lateinit var loadingProgressDialog : LoaderDialog
    /**
     * Assigned in onCreate before initializeSequence launches its loadPlaylistUpdates; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var userPlaylistsViewModel : UserPlaylistsViewModel

    //Functions
    private fun initializeNotificationListener() {
        // The activity is the lifecycle owner, so received notifications reach the closure only
        // while the screen is at least started, and the observer is removed on destroy.
        FCMMessagingService.receivedNotification.observe(this, MainActivityInitializeNotificationListenerClosure(this))
    }

    /**
     * Builds the options sheet for one fetched share, or for a USER share navigates straight to
     * the profile instead. Each branch reads dataShare.generatedData with a plain as cast, so it
     * must hold the type that branch names: null skips the branch's content and any other non-null
     * type throws ClassCastException. When no branch adds anything, as for an unmatched type or
     * null data, the sheet is still shown with only its title.
     */
    private fun handleDataShare(dataShare: DataShare) {
        // The view is logged before anything else, so it counts even for USER shares that never
        // show a sheet.
        AnalyticsLogger.instance.logEvent(SHARE_VIEWED)
        var presented = false
        val actionOptionsSheet = BottomOptionSheet().apply {
            sheetTitle = this@MainActivity.getString(R.string.feed_item_share_option_title)
        }

        // Computed once and reused for the invite check and for the lambdas that receive it.
        val shareType = DataShareType.from(dataShare.type)
        when (shareType) {
            DataShareType.PLAYLIST,
            DataShareType.PLAYLIST_INVITE -> {
                (dataShare.generatedData as Playlist?)?.let { playlist ->
                    //Set Sheet Description
                    actionOptionsSheet.sheetDescription = playlist.title

                    //Show Join Social Playlist Option
                    if (shareType == DataShareType.PLAYLIST_INVITE) {
                        // Only invites get the join action, and it is added ahead of the show,
                        // play, shuffle and follow actions that every playlist share receives.
                        actionOptionsSheet.apply {
                            addAction(
                                this@MainActivity.getString(R.string.playlist_join_social),
                                R.drawable.icon_option_join_social_playlist,
                                MainActivityHandleDataShareInlinedLetLambda1(this@MainActivity, this, shareType, dataShare)
                            )
                        }
                    }

                    actionOptionsSheet.apply {
                        //Show Original Playlist Option
                        addAction(
                            this@MainActivity.getString(R.string.show),
                            R.drawable.icon_option_original_post,
                            MainActivityHandleDataShareClosure1x2(playlist)
                        )

                        //Playlist Play Option
                        addAction(
                            this@MainActivity.getString(R.string.play),
                            R.drawable.icon_option_play,
                            MainActivityHandleDataShareClosure1x3(playlist)
                        )

                        //Playlist Shuffle Play Option
                        addAction(
                            this@MainActivity.getString(R.string.shuffle_play),
                            R.drawable.icon_option_shuffle,
                            MainActivityHandleDataShareClosure1x4(playlist)
                        )

                        //Playlist Follow Option
                        val playlistFollowTitle = if (playlist.isFollowed) R.string.unfollow else R.string.follow
                        // Title and icon mirror the follow state when the sheet is built, e.g. a
                        // followed playlist shows unfollow with the unfollow icon.
                        val playlistFollowIcon = if (playlist.isFollowed) R.drawable.icon_option_unfollow_playlist else R.drawable.icon_option_follow_playlist

                        addAction(
                            this@MainActivity.getString(playlistFollowTitle),
                            playlistFollowIcon,
                            MainActivityHandleDataShareInlinedLetLambda2(playlist, this@MainActivity, this, shareType, dataShare)
                        )
                    }

                }
            }
            DataShareType.LIVE_SESSION -> {
                // Session histories and live sessions share one share type; the runtime class of
                // dataShare.data picks the branch, while the value actually read afterwards is
                // generatedData.
                if (dataShare.data is LiveSessionHistory) { //session history
                    (dataShare.generatedData as LiveSessionHistory?)?.let { liveSessionHistory ->
                        //Set Sheet Description
                        actionOptionsSheet.sheetDescription = String.format(
                            getString(R.string.player_session_history_sheet_title),
                            liveSessionHistory.user?.username ?: ""
                        )

                        actionOptionsSheet.apply {
                            //Show Played Live Songs Option
                            addAction(
                                this@MainActivity.getString(R.string.player_live_show_tracks),
                                R.drawable.icon_option_played_live_songs,
                                MainActivityHandleDataShareInlinedLetLambda3(liveSessionHistory, this@MainActivity, this)
                            )

                            //Generate Playlist From History Option
                            addAction(
                                this@MainActivity.getString(R.string.player_live_generate_from_history),
                                R.drawable.icon_option_generate_playlist,
                                MainActivityHandleDataShareInlinedLetLambda4(liveSessionHistory, this@MainActivity, this)
                            )
                        }

                    }
                } else { //live session
                    (dataShare.generatedData as LiveSession?)?.let { liveSession ->
                        //Set Sheet Description
                        actionOptionsSheet.sheetDescription = liveSession.track?.fullTrackName.orEmpty()
                        // The header image is set only when the session has a track; otherwise the
                        // sheet keeps its default.
                        liveSession.track?.let { actionOptionsSheet.sheetHeaderImageUrl = it.artworkUrl }

                        actionOptionsSheet.apply {
                            //Join Live Option
                            addAction(
                                this@MainActivity.getString(R.string.live_story_bottom_sheet_join_live),
                                R.drawable.icon_option_join_live,
                                MainActivityHandleDataShareClosure3x2(liveSession)
                            )
                        }

                    }
                }
            }
            // A track share offers play and add to playlist, with the track's full name and
            // artwork in the header.
            DataShareType.TRACK -> {

                (dataShare.generatedData as Track?)?.let { track ->

                    //Set Sheet Description
                    actionOptionsSheet.sheetDescription = track.fullTrackName
                    actionOptionsSheet.sheetHeaderImageUrl = track.artworkUrl

                    actionOptionsSheet.apply {
                        //Play Option
                        addAction(
                            this@MainActivity.getString(R.string.play),
                            R.drawable.icon_play_action,
                            MainActivityHandleDataShareClosure4x1(track)
                        )

                        //Add to Playlist Option
                        addAction(
                            this@MainActivity.getString(R.string.feed_item_share_option_add_to_playlist),
                            R.drawable.icon_option_add_to_playlist,
                            MainActivityHandleDataShareInlinedLetLambda5(track, this@MainActivity, this)
                        )
                    }

                }
            }
            // For posts, the first when only sets the header text and image per post type; the
            // actions are added afterwards from separate type checks on the same post.
            DataShareType.POST -> {
                (dataShare.generatedData as FeedPost?)?.let { post ->
                    val feedPostType = FeedPostDataType.from(post.type)
                    // Filled only inside the follow section below, from a chart's playlist or from
                    // the playlist itself.
                    var playlistData: Playlist? = null

                    //Set Sheet Description and Image if available
                    when (feedPostType) {
                        FeedPostDataType.PLAYLIST,
                        FeedPostDataType.USER_PLAYLIST,
                        FeedPostDataType.ARTIST_PLAYLIST -> {
                            (post.generatedData as Playlist?)?.let { playlist ->
                                actionOptionsSheet.sheetDescription = playlist.title
                                // Uses the first track cover; null when the covers are null or
                                // empty, which leaves no header image.
                                actionOptionsSheet.sheetHeaderImageUrl = playlist.trackCovers?.firstOrNull()
                            }
                        }
                        FeedPostDataType.TRACK_LIKE,
                        FeedPostDataType.RECENTLY_PLAYED_TRACK -> {
                            (post.generatedData as Track?)?.let { track ->
                                actionOptionsSheet.sheetDescription = track.fullTrackName
                                actionOptionsSheet.sheetHeaderImageUrl = track.artworkUrl
                            }
                        }
                        FeedPostDataType.EMOTION_TAG  -> {
                            (post.generatedData as TrackEmotion?)?.let { trackEmotion ->
                                trackEmotion.track?.let { track ->
                                    actionOptionsSheet.sheetDescription = track.fullTrackName
                                    actionOptionsSheet.sheetHeaderImageUrl = track.artworkUrl
                                }
                            }
                        }
                        FeedPostDataType.CHART,
                        FeedPostDataType.CHART_WITH_COVER -> {
                            (post.generatedData as Chart?)?.let { chart ->
                                actionOptionsSheet.sheetDescription = chart.name
                                // An empty coverUrl maps to null, so the sheet gets no header
                                // image rather than an empty URL.
                                actionOptionsSheet.sheetHeaderImageUrl = if (chart.coverUrl.isEmpty()) null else  { chart.coverUrl }
                            }
                        }
                        // Panel content wraps one more level: its own type string decides whether
                        // its generatedData is a track, playlist or chart, and any other type sets
                        // nothing.
                        FeedPostDataType.PANEL_CONTENT_MUSIC -> {
                            (post.generatedData as PanelContentMusic?)?.let { panelContentMusic ->

                                when (PanelContentMusic.ContentMusicType.from(panelContentMusic.type)) {
                                    PanelContentMusic.ContentMusicType.TRACK -> {
                                        (panelContentMusic.generatedData as Track?)?.let { track ->
                                            actionOptionsSheet.sheetDescription = track.fullTrackName
                                            actionOptionsSheet.sheetHeaderImageUrl = track.artworkUrl
                                        }
                                    }
                                    PanelContentMusic.ContentMusicType.PLAYLIST -> {
                                        (panelContentMusic.generatedData as Playlist?)?.let { playlist ->
                                            actionOptionsSheet.sheetDescription = playlist.title
                                            actionOptionsSheet.sheetHeaderImageUrl = playlist.trackCovers?.firstOrNull()
                                        }
                                    }
                                    PanelContentMusic.ContentMusicType.CHART -> {
                                        (panelContentMusic.generatedData as Chart?)?.let { chart ->
                                            actionOptionsSheet.sheetDescription = chart.name
                                            actionOptionsSheet.sheetHeaderImageUrl = if (chart.coverUrl.isEmpty()) null else { chart.coverUrl }
                                        }
                                    }
                                    else -> { }
                                }

                            }
                        }
                        else -> {}
                    }

                    // Show original post and play are added for every post type; the options after
                    // them depend on the type.
                    actionOptionsSheet.apply {
                        //Show Original Post Option
                        addAction(
                            this@MainActivity.getString(R.string.feed_item_share_original_post),
                            R.drawable.icon_option_original_post,
                            MainActivityHandleDataShareClosure5x6(feedPostType, post)
                        )

                        //Play Option
                        addAction(
                            this@MainActivity.getString(R.string.play),
                            R.drawable.icon_option_play,
                            MainActivityHandleDataShareClosure5x7(feedPostType, post)
                        )

                        //Add to Playlist Option
                        if (feedPostType.isAny(RECENTLY_PLAYED_TRACK,
                                TRACK_LIKE, EMOTION_TAG) ||
                            ((feedPostType == PANEL_CONTENT_MUSIC) &&
                                (PanelContentMusic.ContentMusicType.from((post.generatedData as PanelContentMusic?)?.type ?: "")).isAny(PanelContentMusic.ContentMusicType.TRACK))) {
                            // Reached for track-like posts: recently played, liked and
                            // emotion-tagged tracks, plus panel content whose type maps to TRACK.
                            addAction(
                                this@MainActivity.getString(R.string.feed_item_share_option_add_to_playlist),
                                R.drawable.icon_option_add_to_playlist,
                                MainActivityHandleDataShareInlinedLetLambda6(feedPostType, post, this@MainActivity, this)
                            )
                        }

                        //Shuffle Play Option
                        if (feedPostType.isAny(CHART, CHART_WITH_COVER,
                                PLAYLIST, ARTIST_PLAYLIST, USER_PLAYLIST) ||
                            ((feedPostType == PANEL_CONTENT_MUSIC) &&
                                (PanelContentMusic.ContentMusicType.from((post.generatedData as PanelContentMusic?)?.type ?: "")).isAny(PanelContentMusic.ContentMusicType.CHART, PanelContentMusic.ContentMusicType.PLAYLIST))) {

                            // Shuffle is offered for collection posts: charts, playlists of any
                            // kind and panel content of type CHART or PLAYLIST. For example, a
                            // CHART_WITH_COVER post gets show, play, shuffle and, when its chart
                            // has a playlist, follow.
                            addAction(
                                this@MainActivity.getString(R.string.shuffle_play),
                                R.drawable.icon_option_shuffle,
                                MainActivityHandleDataShareClosure5x9(feedPostType, post)
                            )

                        }

                        //Playlist Follow Option
                        if (feedPostType.isAny(CHART, CHART_WITH_COVER,
                                PLAYLIST, ARTIST_PLAYLIST, USER_PLAYLIST) ||
                            ((feedPostType == PANEL_CONTENT_MUSIC) &&
                                (PanelContentMusic.ContentMusicType.from((post.generatedData as PanelContentMusic?)?.type ?: "")).isAny(PanelContentMusic.ContentMusicType.CHART, PanelContentMusic.ContentMusicType.PLAYLIST))) {

                            // Same condition as shuffle; here the playlist behind the post is
                            // resolved, with charts contributing chart.playlist and playlist posts
                            // contributing themselves, so follow always targets a Playlist.
                            when (feedPostType) {
                                CHART,
                                CHART_WITH_COVER -> (post.generatedData as Chart?)?.let { chart -> playlistData = chart.playlist }
                                PLAYLIST,
                                USER_PLAYLIST,
                                ARTIST_PLAYLIST -> (post.generatedData as Playlist?)?.let { playlist -> playlistData = playlist }
                                PANEL_CONTENT_MUSIC -> {
                                    (post.generatedData as PanelContentMusic?)?.let { panelContentMusic ->
                                        when (PanelContentMusic.ContentMusicType.from(panelContentMusic.type)) {
                                            PanelContentMusic.ContentMusicType.PLAYLIST -> {
                                                (panelContentMusic.generatedData as Playlist?)?.let { playlist -> playlistData = playlist }
                                            }
                                            PanelContentMusic.ContentMusicType.CHART -> {
                                                (panelContentMusic.generatedData as Chart?)?.let { chart -> playlistData = chart.playlist }
                                            }
                                            else -> {}
                                        }
                                    }
                                }
                                else -> {}
                            }

                            // No follow action is added when no playlist was found, e.g. a chart
                            // whose playlist is null.
                            playlistData?.let { playlist ->

                                val playlistFollowTitle = if (playlist.isFollowed) R.string.unfollow else R.string.follow
                                val playlistFollowIcon = if (playlist.isFollowed) R.drawable.icon_option_unfollow_playlist else R.drawable.icon_option_follow_playlist
                                addAction(
                                    this@MainActivity.getString(playlistFollowTitle),
                                    playlistFollowIcon,
                                    MainActivityHandleDataShareInlinedLetLambda7(playlist, this@MainActivity, this)
                                )

                            }
                        }

                    }

                }
            }
            // User shares skip the sheet entirely: the profile fragment is pushed onto
            // mainContainer with slide_left and slide_right animation pairs.
            DataShareType.USER -> {
                (dataShare.generatedData as User?)?.let { user ->

                    // show user profile
                    AppRoutingManager.instance.also { routingManager ->
                        routingManager.addFragmentToNavigationStack(
                            UserProfileFragment.getInitializationUrl(user.id, user),
                            R.id.mainContainer,
                            Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)),
                            null
                        )
                    }

                    // Records that navigation already happened, so the sheet below is not shown.
                    presented = true

                }
            }
            else -> {}
        }

        // The sheet is added to the fragment manager under this tag.
        if (!presented) {
            //Show Bottom Action Sheet Options
            actionOptionsSheet.show(supportFragmentManager,
                "BOTTOM_OPTION_SHEET_TAG")
        }

    }

    /**
     * Called once from onCreate after the view model exists. It starts the playlist refresh and
     * requests panel popups newer than AppManager's last popup fetch; those popups are observed on
     * the main thread and disposed with the activity. It also wires the player toggle tutorial
     * controls.
     */
    private fun initializeSequence() {

        //Update User's Playlists
        GlobalScope.launch {
            // GlobalScope is not tied to this activity, so the refresh keeps running after the
            // screen is destroyed; with no dispatcher given, it runs on Dispatchers.Default.
            userPlaylistsViewModel.loadPlaylistUpdates()
        }

        // Fetch panel popups
        RESTManager.instance.panelPopupGet(AppManager.instance.lastPopupFetch)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = MainActivityInitializeSequenceClosure2,
                onNext = MainActivityInitializeSequenceClosure3
            ).addTo(disposableSubscription)

        playerToggleTutorial.setOnClickListener(MainActivityInitializeSequenceClosure4(this))

        // The checkbox keeps its checked state only in the view's selected flag; each tap flips it
        // and swaps the image to match, so selected true shows the checked drawable.
        playerToggleCheckbox.setOnClickListener {
            playerToggleCheckbox.isSelected = !playerToggleCheckbox.isSelected
            playerToggleCheckbox.setImageResource(if (playerToggleCheckbox.isSelected) R.drawable.tutorial_player_toggle_checkbox_checked else R.drawable.tutorial_player_toggle_checkbox)
        }
    }

    //OVERRIDE FUNCTIONS//
    override fun initializeFromArguments() {
        // Creates this activity's navigation stack with the feed fragment as its root inside
        // mainContainer, the same container that profile pushes from handleDataShare target.
        AppRoutingManager.instance.addNavigationStackInstance(
            this,
            FeedFragment.getInitializationUrl(),
            R.id.mainContainer,
            Pair(R.anim.slide_left, R.anim.slide_right)
        )
    }

    /**
     * These overrides hand the root layout, content view and toolbar id from activity_main to the
     * RoutingScreen and SplitViewInterface callers.
     */
    override fun getContainingLayout(): ConstraintLayout = containerLayout

    override fun getContentView(): View = viewContent

    override fun getToolbarId() = R.id.contentToolbar

    /**
     * Requires the player fragment to have created its view; the !! throws if this is called
     * before that or after the view is destroyed.
     */
    override fun getTopView(): View = playerFragment.view!!

    /**
     * Nothing in this screen changes with the expanded state.
     */
    override fun refreshExpandedLayout(expanded: Boolean) {}

    /**
     * Order matters here. The layout must be set before any synthetic view or fragment lookup, and
     * the loader and view model must exist before initializeSequence and onNewIntent use them. The
     * bottom messages fragment is also looked up from the layout just inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loadingProgressDialog = LoaderDialog(this)

        // initialize Split View Manager
        SplitViewManager.instance.initializeSplitContainer(this, this)

        // get user playlists viewModel
        userPlaylistsViewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(this, this)).get(UserPlaylistsViewModel::class.java)

        // initialize Bottom Messages Manager
        BottomMessagesViewManager.instance.initialize(this, supportFragmentManager.findFragmentById(R.id.bottomMessagesFragment) as PostMessagesFragment)

        // initialize Main Sequence
        initializeSequence()

        //Notification Listener
        initializeNotificationListener()

        // a shared link that cold-starts the app comes with the intent that creates this screen, not through onNewIntent
        if (savedInstanceState == null && intent?.action == Intent.ACTION_VIEW) {
            // Runs before the share request, so login stage data is refreshed first on a cold
            // start from a link.
            AppManager.instance.refreshLoginStageData()
            // The savedInstanceState check keeps a recreated activity, e.g. after rotation, from
            // fetching and showing the same share again.
            onNewIntent(intent)
        }
    }

    override fun onDestroy() {
        // Disposing first cancels pending popup and share requests, so their callbacks cannot
        // reach the dialog or sheets of a destroyed activity. The live session socket and the
        // floating player are then stopped before the base teardown.
        disposableSubscription.dispose()
        LiveSessionSocketManager.instance.shutdownSocketConnection()
        SplitViewManager.instance.stopFloatingPlayer()
        super.onDestroy()
    }

    /**
     * Handles share links: for a VIEW intent with data, the URI host is the share id, e.g. a URI
     * whose host is abc123 loads share abc123, while a null or blank host makes no request.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.action == Intent.ACTION_VIEW && intent.data != null) {
            // get the data Share Id from the URL
            val dataShareId = if (!intent.data.host.isNullOrBlank()) intent.data!!.host!! else null

            dataShareId?.let {
                // The loader stays up until the fetch ends; both onError and onNext dismiss it.
                loadingProgressDialog.show()
                // In onNext the share is handled only if the optional holds a value, but the
                // viewed call is made in either case. The it passed to dataShareViewed is the
                // share id from the outer let, not the share.
                RESTManager.instance.dataShareGetById(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            loadingProgressDialog.dismiss()
                        },
                        onNext = { dataShareOptional ->
                            loadingProgressDialog.dismiss()
                            dataShareOptional.value?.let { handleDataShare(it) }
                            RESTManager.instance.dataShareViewed(it)
                                .subscribeBy(onError = MainActivityOnNewIntentClosure2x2, onNext = MainActivityOnNewIntentClosure2x3)
                                .addTo(disposableSubscription)
                        }
                    ).addTo(disposableSubscription)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The floating player starts whenever the screen pauses without finishing, and onResume
        // stops it again.
        if (!isFinishing) {
            SplitViewManager.instance.startFloatingPlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        SplitViewManager.instance.stopFloatingPlayer()
        // AppManager is initialized with the application context on every resume, not only once.
        AppManager.instance.initialize(applicationContext)
    }

    /**
     * Only defers to the base class.
     */
    override fun onStop() {
        super.onStop()
    }
}
