/*
 * Routes taps on feed items to playback, screen navigation, follow toggles and bottom option
 * sheets, acting as the feed adapter's item delegate. Each handler decodes the post's type string
 * with FeedPostDataType.from, switches on it, and casts post.generatedData to the model that type
 * carries (Track, Chart, Playlist, LiveSession, TrackEmotion or panel content); a null cast result
 * skips the branch. Asynchronous loads and follow requests show the owning fragment's loading
 * dialog, observe on the main thread, pass their results to separately defined handler objects,
 * and add the subscription to the fragment's disposable bag so it is disposed along with the
 * fragment's other subscriptions. Detail and comment screens are pushed into the comments
 * container with a scale-in animation, while profile screens slide in. The fragment reference is
 * the only state held, and it is shared with every callback object created here.
 */
package co.lanvabex.sequences.feed

import android.view.View

import co.lanvabex.R
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.Chart
import co.lanvabex.models.DailyUserPost
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.LiveSession
import co.lanvabex.models.PanelContentAd
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.User
import co.lanvabex.sequences.feed.feed_item_views.FeedAroundMeItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedChartItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedDiscoverUsersItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedEmotionTagItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedJust4MeItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedLikedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPanelMusicItemFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlayedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlaylistItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedTopTracksItemViewFragment
import co.lanvabex.sequences.feed.helper_views.EmotionPlayFragment
import co.lanvabex.sequences.profile.user.UserProfileFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Both aliases name the same class, so code written against either name gets this delegate.
 */
typealias FeedFragmentDelegateHandler = FeedFragmentDelegateHandlerClosure
typealias FeedDelegateHandler = FeedFragmentDelegateHandlerClosure

/**
 * The only state is the owning FeedFragment. Every handler reads its loading dialog, view model,
 * context, fragment managers and disposable bag through this reference, and the same reference is
 * handed to the callback objects created below.
 */
class FeedFragmentDelegateHandlerClosure internal constructor(internal val fragment: FeedFragment) : FeedAdapter.FeedItemDelegate {

    /**
     * Does nothing while the fragment has no activity. Otherwise it asks PermissionManager to
     * check and, if needed, request location permission, and passes a callback object that holds
     * this delegate.
     */
    override fun feedAroundMeGrantPermissionClicked() {
        fragment.activity?.let {
            PermissionManager.instance.let { permissionManager ->
                permissionManager.checkAndRequestPermission(it, PermissionManager.PermissionType.LOCATION,
                        FeedFragmentDelegateHandlerFeedAroundMeGrantPermissionClickedClosure1x1(this))
            }
        }
    }

    /**
     * Handles the item's main action button. ACTION_POST is logged with the type's keyName before
     * dispatching, so a click is logged even for types that fall through to the no-op branch.
     */
    override fun itemActionClicked(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?) {
        val feedPostDataType = FeedPostDataType.from(post.type)

        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.ACTION_POST.addParam("type", feedPostDataType.keyName))
        when (feedPostDataType) {
            FeedPostDataType.JUST_4_ME -> {
                // The dialog is shown before subscribing, and nothing in this branch hides it.
                // Hiding it is left to the error and next handlers, which receive this delegate.
                fragment.loadingProgressDialog.show()

                // observeOn moves the callbacks to the main thread so they can update the dialog
                // and views.
                fragment.viewModel.playlistViewModel.loadJust4MePlaylist().observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                        onError = FeedFragmentDelegateHandlerItemActionClickedClosure1x1(this),
                        onNext = FeedFragmentDelegateHandlerItemActionClickedClosure1x2(this)
                ).addTo(fragment.disposableSubscription)
            }

            FeedPostDataType.FEEL_LIKE -> {
                // Opens the emotion player with its default initialization URL, which carries no
                // emotion id, using a fade-in. The post, position and shared elements go to the
                // callback.
                AppRoutingManager.instance.showDialogOnStack(EmotionPlayFragment.getInitializationUrl(),
                        AppRoutingManager.RoutingDialogContainer.RoutingDialogStyle.ROUTING_DIALOG_STYLE_FADEIN,
                        FeedFragmentDelegateHandlerItemActionClickedClosure1x3(this, post, position, sharedElements))
            }

            FeedPostDataType.TOP_TRACKS -> {
                (post.generatedData as List<Track>?)?.let {
                    // Builds a temporary playlist from the post's track list and plays it, naming
                    // it from a string resource that needs the fragment's context. A null track
                    // list skips the branch.
                    val topTracksPlaylist = fragment.viewModel.playlistViewModel.generateTempPlaylist(fragment.context!!.getString(R.string.feed_top_tracks_playlist_name), it)
                    MusicPlayerManager.instance.playTrack(topTracksPlaylist)
                }
            }

            FeedPostDataType.LIVE_USER -> {
                (post.generatedData as LiveSession?)?.let { liveUser ->
                    AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.LIVE_JOIN.addParam("source", "feed"))
                    // LIVE_JOIN is logged with source "feed" before joining, and only when the
                    // post carries a LiveSession.
                    MusicPlayerManager.instance.joinLiveSession(liveUser)
                }
            }

            // Both track post types carry a single Track and play it directly.
            FeedPostDataType.RECENTLY_PLAYED_TRACK,
            FeedPostDataType.TRACK_LIKE -> {
                (post.generatedData as Track?)?.let {
                    MusicPlayerManager.instance.playTrack(it)
                }
            }

            FeedPostDataType.EMOTION_TAG -> {
                (post.generatedData as TrackEmotion?)?.let { trackEmotion ->
                    trackEmotion.track?.let {
                        // Opens the emotion player preselected with the track's tagged emotion id.
                        // Nothing happens when either the TrackEmotion or its track is null.
                        AppRoutingManager.instance.showDialogOnStack(EmotionPlayFragment.getInitializationUrl(it.taggedEmotionId),
                                AppRoutingManager.RoutingDialogContainer.RoutingDialogStyle.ROUTING_DIALOG_STYLE_FADEIN,
                                FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x1(trackEmotion, this, post, position))
                    }
                }
            }

            FeedPostDataType.CHART,
            FeedPostDataType.CHART_WITH_COVER -> {
                (post.generatedData as Chart?)?.let {
                    // The safe call makes this true both when the chart has no playlist and when
                    // the playlist has no tracks. For example, a null playlist loads the full
                    // playlist by playlistId, while a playlist with 3 tracks plays at once.
                    if (it.playlist?.playlistTracks.isNullOrEmpty()) {
                        fragment.loadingProgressDialog.show()

                        fragment.viewModel.playlistViewModel.loadFullPlaylist(it.playlistId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                                onError = FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x2(this),
                                onNext = FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x3(this)
                        ).addTo(fragment.disposableSubscription)
                    } else {
                        // This branch runs only when the playlist is non-null and has tracks, so
                        // the non-null assertion holds here.
                        MusicPlayerManager.instance.playTrack(it.playlist!!)
                    }
                }
            }

            FeedPostDataType.PLAYLIST,
            FeedPostDataType.ARTIST_PLAYLIST,
            FeedPostDataType.USER_PLAYLIST -> {
                (post.generatedData as Playlist?)?.let {
                    fragment.loadingProgressDialog.show()

                    // The request asks for the opposite of the current state. A followed playlist
                    // sends false (unfollow), and an unfollowed one sends true. The requested
                    // value, the playlist and the position go to the onNext handler.
                    val setFollow = !it.isFollowed
                    fragment.viewModel.userPlaylistsViewModel.setPlaylistFollowed(it.id, setFollow).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                            onError = FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x4(this, position),
                            onNext = FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x5(it, setFollow, this, position)
                    ).addTo(fragment.disposableSubscription)
                }
            }

            // The panel's own type string picks the branch, and the panel's nested generatedData
            // is cast to Track, Chart or Playlist to match. Unknown panel types do nothing.
            FeedPostDataType.PANEL_CONTENT_MUSIC -> {
                (post.generatedData as PanelContentMusic?)?.let { panelContentMusic ->
                    when (PanelContentMusic.ContentMusicType.from(panelContentMusic.type)) {
                        PanelContentMusic.ContentMusicType.TRACK -> {
                            (panelContentMusic.generatedData as Track?)?.let {
                                // forcedProvider is optional. When set, it is converted to a
                                // MusicProviderType and passed along; when null, null is passed as
                                // the provider.
                                MusicPlayerManager.instance.playTrack(it, panelContentMusic.forcedProvider?.let { provider -> MusicProvidersManager.MusicProviderType.from(provider) })
                            }
                        }
                        PanelContentMusic.ContentMusicType.CHART -> {
                            (panelContentMusic.generatedData as Chart?)?.let {
                                // This follows the same load-or-play rule as the CHART post branch
                                // above, but these handlers also receive the position.
                                if (it.playlist?.playlistTracks.isNullOrEmpty()) {
                                    fragment.loadingProgressDialog.show()

                                    fragment.viewModel.playlistViewModel.loadFullPlaylist(it.playlistId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                                            onError = FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x6(this, position),
                                            onNext = FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x7(this, position)
                                    ).addTo(fragment.disposableSubscription)
                                } else {
                                    MusicPlayerManager.instance.playTrack(it.playlist!!)
                                }
                            }
                        }
                        PanelContentMusic.ContentMusicType.PLAYLIST -> {
                            (panelContentMusic.generatedData as Playlist?)?.let {
                                // A playlist with no tracks, or a null track list, is loaded in
                                // full by its id; otherwise it plays as is.
                                if (it.playlistTracks.isNullOrEmpty()) {
                                    fragment.loadingProgressDialog.show()

                                    fragment.viewModel.playlistViewModel.loadFullPlaylist(it.id).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                                            onError = FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x8(panelContentMusic, this, position),
                                            onNext = FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x9(panelContentMusic, this, position)
                                    ).addTo(fragment.disposableSubscription)
                                } else {
                                    MusicPlayerManager.instance.playTrack(it)
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            else -> {
                // DO NOTHING
            }
        }
    }

    /**
     * Opens the same detail screens as itemSelected, with an extra true argument in the
     * initialization URL. Unlike the other handlers, this one logs no analytics event, and types
     * without a listed branch do nothing.
     */
    override fun itemCommentsClicked(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?) {
        val feedPostDataType = FeedPostDataType.from(post.type)

        // The type is collapsed through its viewType, so every type sharing a view type maps to
        // one representative before matching.
        when (FeedPostDataType.fromViewType(feedPostDataType.viewType)) {
            FeedPostDataType.PANEL_CONTENT_MUSIC -> {
                // Every branch pushes into appCommentsViewsContainer with scale_in as the enter
                // animation and no pop animations (null), passing the shared elements for the
                // transition.
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedPanelMusicItemFragment.getInitializationUrl(post, position, sharedElements, true), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.RECENTLY_PLAYED_TRACK -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedPlayedTrackItemViewFragment.getInitializationUrl(post, position, sharedElements, true), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.TRACK_LIKE -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedLikedTrackItemViewFragment.getInitializationUrl(post, position, sharedElements, true), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.PLAYLIST,
            FeedPostDataType.ARTIST_PLAYLIST,
            FeedPostDataType.USER_PLAYLIST -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedPlaylistItemViewFragment.getInitializationUrl(post, position, sharedElements, true), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.CHART,
            FeedPostDataType.CHART_WITH_COVER -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedChartItemViewFragment.getInitializationUrl(post, position, sharedElements, true), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.EMOTION_TAG -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedEmotionTagItemViewFragment.getInitializationUrl(post, position, sharedElements, true), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            else -> {
            }
        }
    }

    /**
     * Logs VIEW_POST with the raw type's keyName, then matches on the raw type rather than on the
     * view-type representative used in itemCommentsClicked.
     */
    override fun itemSelected(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?) {
        val postId = post.id
        val feedPostDataType = FeedPostDataType.from(post.type)

        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.VIEW_POST.addParam("type", feedPostDataType.keyName))
        when (feedPostDataType) {
            FeedPostDataType.JUST_4_ME -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedJust4MeItemViewFragment.getInitializationUrl(post, position, sharedElements), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.PANEL_CONTENT_MUSIC -> {
                val panelContentMusic: PanelContentMusic? = post.generatedData as PanelContentMusic?
                if (panelContentMusic != null) {
                    // The click is reported only when the payload is present, but the detail
                    // screen below opens in either case.
                    RESTManager.instance.panelContentMusicClicked(panelContentMusic.id).subscribeBy(
                            onError = FeedFragmentDelegateHandlerItemSelectedClosure1x2x1,
                            onNext = FeedFragmentDelegateHandlerItemSelectedClosure1x2x2
                    ).addTo(fragment.disposableSubscription)
                }

                AppRoutingManager.instance.addFragmentToNavigationStack(FeedPanelMusicItemFragment.getInitializationUrl(post, position, sharedElements), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.RECENTLY_PLAYED_TRACK -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedPlayedTrackItemViewFragment.getInitializationUrl(post, position, sharedElements), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.TRACK_LIKE -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedLikedTrackItemViewFragment.getInitializationUrl(post, position, sharedElements), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.PLAYLIST,
            FeedPostDataType.ARTIST_PLAYLIST,
            FeedPostDataType.USER_PLAYLIST -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedPlaylistItemViewFragment.getInitializationUrl(post, position, sharedElements), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.CHART,
            FeedPostDataType.CHART_WITH_COVER -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedChartItemViewFragment.getInitializationUrl(post, position, sharedElements), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.AROUND_ME -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedAroundMeItemViewFragment.getInitializationUrl(post, position, sharedElements), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.DISCOVER_USERS -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedDiscoverUsersItemViewFragment.getInitializationUrl(post, position, sharedElements), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.TOP_TRACKS -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedTopTracksItemViewFragment.getInitializationUrl(post, position, sharedElements), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.EMOTION_TAG -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(FeedEmotionTagItemViewFragment.getInitializationUrl(post, position, sharedElements), co.lanvabex.R.id.appCommentsViewsContainer,
                        Pair(Pair(co.lanvabex.R.anim.scale_in, 0), null), sharedElements)
            }

            FeedPostDataType.FEEL_LIKE -> {
                // Re-enters the action handler, so a FEEL_LIKE selection logs both VIEW_POST and
                // ACTION_POST.
                itemActionClicked(position, post, sharedElements)
            }

            FeedPostDataType.PANEL_CONTENT_AD,
            FeedPostDataType.PANEL_CONTENT_AD_TYPE_CLEAR -> {
                // Unlike the music panel, a null ad payload skips both the click report and the
                // navigation.
                val panelContentAd: PanelContentAd? = post.generatedData as PanelContentAd?

                if (panelContentAd != null) {
                    RESTManager.instance.panelContentAdClicked(panelContentAd.id).subscribeBy(
                            onError = FeedFragmentDelegateHandlerItemSelectedClosure1x1x1,
                            onNext = FeedFragmentDelegateHandlerItemSelectedClosure1x1x2
                    ).addTo(fragment.disposableSubscription)
                    // In-app navigation links are routed internally, anything else opens externally
                    if (panelContentAd.actionUrl.startsWith("mugoNav://")) {
                        // Internal links are pushed with slide animations for enter and exit, no
                        // pop animations, and no shared elements.
                        AppRoutingManager.instance.addFragmentToNavigationStack(panelContentAd.actionUrl, co.lanvabex.R.id.appCommentsViewsContainer,
                                Pair(Pair(co.lanvabex.R.anim.slide_left, co.lanvabex.R.anim.slide_right), null))
                    } else {
                        // Opening an external URL needs the fragment's context, which is asserted
                        // non-null here.
                        Utilities.openExternalUrl(panelContentAd.actionUrl, fragment.context!!)
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Builds a bottom sheet that can hold up to three actions (add to playlist, shuffle play and
     * share) and shows it even if none of them qualify. The title starts as a generic string and
     * is replaced by the track name when a track is found.
     */
    override fun itemShareClicked(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?) {
        val shareOptionsSheet = BottomOptionSheet()
        shareOptionsSheet.setSheetTitle(fragment.getString(co.lanvabex.R.string.feed_item_share_option_title))

        val feedPostDataType = FeedPostDataType.from(post.type)
        // Matching below uses the view-type representative, and the SHARE event logs that
        // representative's keyName with FeedFragment.urlHost as the source.
        val postDataType = FeedPostDataType.fromViewType(feedPostDataType.viewType)

        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SHARE.addParam("source", FeedFragment.urlHost).addParam("type", postDataType.keyName))
        // The listed types qualify without further checks, except music panels, which qualify only
        // when their inner type equals the TRACK typeName. For example, a chart panel gets no
        // add-to-playlist action here, but it does qualify for shuffle below.
        if (postDataType.isAny(FeedPostDataType.RECENTLY_PLAYED_TRACK, FeedPostDataType.TRACK_LIKE, FeedPostDataType.PANEL_CONTENT_MUSIC, FeedPostDataType.LIVE_USER, FeedPostDataType.LIVE_USER_HISTORY, FeedPostDataType.EMOTION_TAG)
                && (postDataType != FeedPostDataType.PANEL_CONTENT_MUSIC || (postDataType == FeedPostDataType.PANEL_CONTENT_MUSIC && (post.generatedData as PanelContentMusic?)?.type == PanelContentMusic.ContentMusicType.TRACK.typeName))) {
            // Extracts the track from each payload shape. When the result is null, the sheet keeps
            // its generic header and gets no add-to-playlist action.
            val track = when (postDataType) {
                FeedPostDataType.RECENTLY_PLAYED_TRACK,
                FeedPostDataType.TRACK_LIKE -> post.generatedData as Track?

                FeedPostDataType.LIVE_USER,
                FeedPostDataType.LIVE_USER_HISTORY -> (post.generatedData as LiveSession?)?.track

                FeedPostDataType.EMOTION_TAG -> (post.generatedData as TrackEmotion?)?.track

                FeedPostDataType.PANEL_CONTENT_MUSIC -> (post.generatedData as PanelContentMusic?)?.generatedData as Track?

                else -> null
            }
            track?.let {
                shareOptionsSheet.setSheetHeaderImageUrl(it.artworkUrl)
                shareOptionsSheet.setSheetTitle(it.name)
                shareOptionsSheet.setSheetDescription(it.artistName)
                shareOptionsSheet.addAction(fragment.getString(co.lanvabex.R.string.feed_item_share_option_add_to_playlist), co.lanvabex.R.drawable.icon_option_add_to_playlist, FeedFragmentDelegateHandlerItemShareClickedInlinedLetLambda1x1(it, this, shareOptionsSheet))
            }
        }

        if (postDataType.isAny(FeedPostDataType.JUST_4_ME, FeedPostDataType.PANEL_CONTENT_MUSIC, FeedPostDataType.RECENTLY_PLAYED_PLAYLIST, FeedPostDataType.PLAYLIST, FeedPostDataType.ARTIST_PLAYLIST, FeedPostDataType.USER_PLAYLIST, FeedPostDataType.CHART, FeedPostDataType.CHART_WITH_COVER, FeedPostDataType.TOP_TRACKS)
                && (postDataType != FeedPostDataType.PANEL_CONTENT_MUSIC || (postDataType == FeedPostDataType.PANEL_CONTENT_MUSIC && ((post.generatedData as PanelContentMusic?)?.type == PanelContentMusic.ContentMusicType.CHART.typeName || (post.generatedData as PanelContentMusic?)?.type == PanelContentMusic.ContentMusicType.PLAYLIST.typeName)))) {
            // Shuffle is offered for collection types, and for music panels only when their inner
            // type is a chart or a playlist.
            shareOptionsSheet.addAction(fragment.getString(R.string.shuffle_play), R.drawable.icon_option_shuffle, FeedFragmentDelegateHandlerItemShareClickedClosure1x2(this, postDataType, post))
        }

        // Sharing needs a non-empty post id. JUST_4_ME and TOP_TRACKS are not in the list, so they
        // never get this action even when they have an id.
        if (!post.id.isNullOrEmpty()) {
            if (postDataType.isAny(FeedPostDataType.RECENTLY_PLAYED_TRACK,
                            FeedPostDataType.TRACK_LIKE,
                            FeedPostDataType.CHART,
                            FeedPostDataType.CHART_WITH_COVER,
                            FeedPostDataType.USER_PLAYLIST,
                            FeedPostDataType.ARTIST_PLAYLIST,
                            FeedPostDataType.PLAYLIST,
                            FeedPostDataType.PANEL_CONTENT_MUSIC,
                            FeedPostDataType.LIVE_USER,
                            FeedPostDataType.LIVE_USER_HISTORY,
                            FeedPostDataType.EMOTION_TAG,
                            FeedPostDataType.RECENTLY_PLAYED_PLAYLIST)) {
                shareOptionsSheet.addAction(fragment.getString(co.lanvabex.R.string.feed_item_share_option_share), co.lanvabex.R.drawable.icon_option_share, FeedFragmentDelegateHandlerItemShareClickedClosure1x3(this, postDataType, post))
            }
        }

        // Falls back to the child fragment manager when the fragment has no fragment manager.
        shareOptionsSheet.show(fragment.fragmentManager
                ?: fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
    }

    /**
     * Lets feed items drive the same loading dialog the action handlers use.
     */
    override fun setProgressLoaderVisible(visible: Boolean) {
        if (visible) {
            fragment.loadingProgressDialog.show()
        } else {
            fragment.loadingProgressDialog.dismiss()
        }
    }

    /**
     * A live story from another user opens a sheet offering to join the live session or show the
     * story. The current user's own live stories and non-live stories go straight to the profile's
     * story screen.
     */
    override fun storyDailyPostClicked(story: DailyUserPost, storyIdx: Int, storiesPost: FeedPost, position: Int) {
        if (story.liveSession != null && story.userId != AppManager.instance.currentUserId) {
            val bottomOptionsSheet = BottomOptionSheet()

            // The title falls back to a resource string when the user or username is missing. The
            // description formats the live track's full name, which may itself be null.
            bottomOptionsSheet.setSheetTitle(story.user?.username ?: fragment.getString(R.string.live_story_bottom_sheet_title))
            bottomOptionsSheet.setSheetDescription(String.format(fragment.getString(R.string.live_story_bottom_sheet_description), story.liveSession?.track?.fullTrackName))
            bottomOptionsSheet.setSheetHeaderImageUrl(story.liveSession?.track?.artworkUrl)
            bottomOptionsSheet.addAction(fragment.getString(R.string.live_story_bottom_sheet_join_live), R.drawable.icon_option_join_live, FeedFragmentDelegateHandlerStoryDailyPostClickedClosure1x1(story))
            bottomOptionsSheet.addAction(fragment.getString(R.string.live_story_bottom_sheet_show_story), R.drawable.icon_option_original_post, FeedFragmentDelegateHandlerStoryDailyPostClickedClosure1x2(this, storiesPost, storyIdx, position, story))

            bottomOptionsSheet.show(fragment.fragmentManager
                    ?: fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
        } else {
            (storiesPost.generatedData as List<DailyUserPost>?)?.let { stories ->
                stories[storyIdx].stories = 0
                // Before navigating, the tapped story's stories count is set to 0 in the post's
                // list. The updated list is then written back to the view model at this feed
                // position.
                fragment.viewModel.postSetDataItem(position, stories)
            }

            // Opens the profile on its STORY sub-screen, using slide animations for both entering
            // and popping and no shared elements.
            AppRoutingManager.instance.addFragmentToNavigationStack(UserProfileFragment.getInitializationUrl(story.userId, story.user,
                    UserProfileFragment.ProfileSubScreenType.STORY), co.lanvabex.R.id.appCommentsViewsContainer,
                    Pair(Pair(co.lanvabex.R.anim.slide_left, co.lanvabex.R.anim.slide_right),
                            Pair(co.lanvabex.R.anim.slide_left, co.lanvabex.R.anim.slide_right)), null)
        }
    }


    /**
     * Opens the profile on its default sub-screen with slide animations. A callback receives the
     * user, both indices and the discover post.
     */
    override fun userSelected(user: User, userIdx: Int, discoverPost: FeedPost, position: Int) {
        AppRoutingManager.instance.addFragmentToNavigationStack(UserProfileFragment.getInitializationUrl(user.id, user),
                co.lanvabex.R.id.appCommentsViewsContainer, Pair(Pair(co.lanvabex.R.anim.slide_left, co.lanvabex.R.anim.slide_right), Pair(co.lanvabex.R.anim.slide_left, co.lanvabex.R.anim.slide_right)),
                null,
                FeedFragmentDelegateHandlerUserSelectedClosure1x1(this, user, position, discoverPost, userIdx))
    }
}
