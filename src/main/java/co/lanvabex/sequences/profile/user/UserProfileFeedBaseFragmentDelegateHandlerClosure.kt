/*
 * Turns user actions on a profile feed into playback, follow changes, navigation and option sheets
 * by implementing the feed adapter's item delegate for one UserProfileFeedBaseFragment. Every
 * handler reads the post's type code and works on its generatedData. Play and follow actions may
 * show the fragment's loading dialog and subscribe to a view-model request; those subscriptions
 * observe on the main thread and join the fragment's disposable bag. Selection and comment taps
 * push a detail fragment onto the navigation stack, passing the current screen's url host as
 * preloadPrevious, and share taps build a bottom option sheet whose actions depend on the post
 * type.
 */
package co.lanvabex.sequences.profile.user

import android.view.View

import co.lanvabex.R
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.Chart
import co.lanvabex.models.DailyUserPost
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.User
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.feed_item_views.FeedChartItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedEmotionTagItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedLikedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPanelMusicItemFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlayedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlaylistItemViewFragment
import co.lanvabex.sequences.feed.helper_views.EmotionPlayFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import kotlin.reflect.full.companionObjectInstance

/**
 * Holds no state of its own: the fragment's loading dialog, view models, disposable bag and
 * fragment managers are all reached through the fragment property, so this handler must not
 * outlive that fragment.
 */
class UserProfileFeedBaseFragmentDelegateHandlerClosure internal constructor(internal val fragment: UserProfileFeedBaseFragment) : FeedAdapter.FeedItemDelegate {

    /**
     * Lets code outside this class drive the same loading dialog that the play and follow paths
     * below show directly.
     */
    override fun setProgressLoaderVisible(visible: Boolean) {
        if (visible) {
            fragment.loadingProgressDialog.show()
        } else {
            fragment.loadingProgressDialog.dismiss()
        }
    }

    /**
     * Branches on FeedPostDataType.from(post.type) as given, unlike itemSelected,
     * itemCommentsClicked and itemShareClicked, which first fold it through fromViewType, so a
     * data type can reach a different branch here than there. Each branch casts generatedData to
     * the model it expects; a null value skips the branch, but a non-null value of another class
     * makes the cast throw.
     */
    override fun itemActionClicked(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?) {
        val postDataType = FeedPostDataType.from(post.type)
        when (postDataType) {
            // Both track kinds start playback at once with no network call and no loading dialog.
            FeedPostDataType.RECENTLY_PLAYED_TRACK,
            FeedPostDataType.TRACK_LIKE -> {
                (post.generatedData as Track?)?.let {
                    // No provider is forced here, unlike the panel track branch below, which
                    // passes one when the panel names it.
                    MusicPlayerManager.instance.playTrack(it)
                }
            }
            // A panel wraps its own content, so a second switch on
            // PanelContentMusic.ContentMusicType picks a track, playlist or chart from
            // pcm.generatedData.
            FeedPostDataType.PANEL_CONTENT_MUSIC -> {
                (post.generatedData as PanelContentMusic?)?.let { pcm ->
                    when (PanelContentMusic.ContentMusicType.from(pcm.type)) {
                        PanelContentMusic.ContentMusicType.TRACK -> {
                            (pcm.generatedData as Track?)?.let {
                                // When forcedProvider is null the let is skipped and null goes
                                // through as the provider argument, so only a panel that names a
                                // provider overrides playback's provider choice.
                                MusicPlayerManager.instance.playTrack(it, pcm.forcedProvider?.let { provider -> MusicProvidersManager.MusicProviderType.from(provider) })
                            }
                        }
                        // The isNotEmpty() == true test treats a null track list and an empty one
                        // alike: in both cases the playlist is fetched by id before anything
                        // plays.
                        PanelContentMusic.ContentMusicType.PLAYLIST -> {
                            // We need to retrieve the full Playlist before playing it
                            (pcm.generatedData as Playlist?)?.let { playlist ->
                                if (playlist.playlistTracks?.isNotEmpty() == true) {
                                    // The playlist already carries its tracks, so it plays at once
                                    // without showing the loading dialog.
                                    MusicPlayerManager.instance.playTrack(playlist)
                                } else {
                                    // The dialog is shown before the request starts, and no path
                                    // in this method dismisses it, so every outcome of the request
                                    // is handled by the onError and onNext callbacks.
                                    fragment.loadingProgressDialog.show()

                                    // Both callbacks receive pcm, this handler and position;
                                    // observeOn(mainThread) makes them run on the Android UI
                                    // thread whatever thread the request finishes on, and addTo
                                    // ties the subscription to the fragment's disposable bag.
                                    fragment.feedViewModel.playlistViewModel.loadFullPlaylist(playlist.id)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeBy(
                                                    onError = UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x4(pcm, this, position),
                                                    onNext = UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x5(pcm, this, position)
                                            ).addTo(fragment.disposableSubscription)
                                }
                            }
                        }
                        // Follows the same rule as the playlist branch, but the track list checked
                        // is chart.playlist's and the fetch uses chart.playlistId, not an id read
                        // from chart.playlist.
                        PanelContentMusic.ContentMusicType.CHART -> {
                            // We need to retrieve the full Playlist before playing it
                            (pcm.generatedData as Chart?)?.let { chart ->
                                if (chart.playlist?.playlistTracks?.isNotEmpty() == true) {
                                    // The test above is true only when chart.playlist was
                                    // non-null, and the !! assertion depends on that value not
                                    // changing between the two reads.
                                    MusicPlayerManager.instance.playTrack(chart.playlist!!)
                                } else {
                                    fragment.loadingProgressDialog.show()

                                    // Unlike the playlist branch, these callbacks are given only
                                    // this handler and position, not the panel itself.
                                    fragment.feedViewModel.playlistViewModel.loadFullPlaylist(chart.playlistId)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeBy(
                                                    onError = UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x2(this, position),
                                                    onNext = UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x3(this, position)
                                            ).addTo(fragment.disposableSubscription)
                                }
                            }
                        }
                        else -> {
                            // Leaves only the pcm let block, so any other content type does
                            // nothing and itemActionClicked returns normally.
                            return@let
                        }
                    }
                }
            }
            // For the three playlist kinds the action button toggles following instead of playing.
            FeedPostDataType.PLAYLIST,
            FeedPostDataType.ARTIST_PLAYLIST,
            FeedPostDataType.USER_PLAYLIST -> {
                (post.generatedData as Playlist?)?.let { generatedData ->
                    fragment.loadingProgressDialog.show()
                    // The request asks for the opposite of the current flag: a playlist with
                    // isFollowed = true sends followed = false and one with false sends true. The
                    // model is not changed here; the new value is handed to the onNext callback
                    // together with the playlist.
                    val followed = !generatedData.isFollowed
                    // The loading dialog is already up when the request starts, and the callbacks
                    // receive this handler and position to finish the work.
                    fragment.feedViewModel.userPlaylistsViewModel.setPlaylistFollowed(generatedData.id, followed)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onError = UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x6(this, position),
                                    onNext = UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x7(generatedData, followed, this, position)
                            ).addTo(fragment.disposableSubscription)
                }
            }
            // Plays a top-level chart by the same rule as the panel chart branch; here the
            // callbacks receive only this handler, not position.
            FeedPostDataType.CHART,
            FeedPostDataType.CHART_WITH_COVER -> {
                (post.generatedData as Chart?)?.let { generatedData ->
                    if (generatedData.playlist?.playlistTracks?.isNotEmpty() == true) {
                        // Reaches this line only when the test above found chart.playlist non-null
                        // with at least one track.
                        MusicPlayerManager.instance.playTrack(generatedData.playlist!!)
                    } else {
                        fragment.loadingProgressDialog.show()

                        // The full playlist is fetched by generatedData.playlistId, and the dialog
                        // shown just before stays up until a callback deals with it.
                        fragment.feedViewModel.playlistViewModel.loadFullPlaylist(generatedData.playlistId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                        onError = UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x8(this),
                                        onNext = UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x9(this)
                                ).addTo(fragment.disposableSubscription)
                    }
                }
            }
            // Opens the emotion player over the current screen with a fade-in dialog style; when
            // the emotion has no track the tap does nothing.
            FeedPostDataType.EMOTION_TAG -> {
                (post.generatedData as TrackEmotion?)?.let { generatedData ->
                    generatedData.track?.let { track ->
                        AppRoutingManager.instance.showDialogOnStack(
                                EmotionPlayFragment.getInitializationUrl(track.taggedEmotionId),
                                AppRoutingManager.RoutingDialogContainer.RoutingDialogStyle.ROUTING_DIALOG_STYLE_FADEIN,
                                UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x1(generatedData, this, post, position)
                        )
                    }
                }
            }
            else -> { }
        }
    }

    /**
     * Opens the detail screen that matches the post, pushed into R.id.fragment_container_main with
     * a scale_in animation pair and the tapped views as shared elements for the transition.
     */
    override fun itemSelected(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?) {
        // Looks up the companion object of the fragment's runtime class by reflection; when that
        // companion implements RoutingScreenFactory its urlHost becomes the namespace, and
        // otherwise the namespace falls back to "". The value goes to every detail screen as
        // preloadPrevious.
        val currentFeedRoutingNamespace = (fragment::class.companionObjectInstance as? RoutingScreenFactory)?.urlHost ?: ""

        // The post's data type is folded through its viewType back to a single FeedPostDataType,
        // so when several data types share one viewType they all reach the branch of whichever
        // type fromViewType returns.
        when (FeedPostDataType.fromViewType(FeedPostDataType.from(post.type).viewType)) {
            // Only a panel post also reports the tap to the server; the report and the navigation
            // below are independent, so the screen opens whether or not the request succeeds.
            FeedPostDataType.PANEL_CONTENT_MUSIC -> {
                // CLicked, not CTA clicked
                (post.generatedData as PanelContentMusic?)?.let {
                    // No observeOn is applied, so the two callbacks run on whatever thread the
                    // request completes on; the subscription is still disposed with the fragment's
                    // bag.
                    RESTManager.instance.panelContentMusicClicked(it.id)
                            .subscribeBy(
                                    onError = UserProfileFeedBaseFragmentDelegateHandlerItemSelectedClosure1x1x1,
                                    onNext = UserProfileFeedBaseFragmentDelegateHandlerItemSelectedClosure1x1x2
                            ).addTo(fragment.disposableSubscription)
                }

                // slideInOut is the same in every branch of this method and of
                // itemCommentsClicked: scale_in with 0 as the first pair and null as the second.
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedPanelMusicItemFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            // A played track opens its own item screen; the post and adapter position travel
            // inside the initialization url.
            FeedPostDataType.RECENTLY_PLAYED_TRACK -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedPlayedTrackItemViewFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            // A liked track opens the liked-track screen with the same arguments as the other
            // branches.
            FeedPostDataType.TRACK_LIKE -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedLikedTrackItemViewFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            // All three playlist kinds share one screen, which is told the concrete type only
            // through the post itself.
            FeedPostDataType.PLAYLIST,
            FeedPostDataType.ARTIST_PLAYLIST,
            FeedPostDataType.USER_PLAYLIST -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedPlaylistItemViewFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            // Both chart layouts open the same chart screen.
            FeedPostDataType.CHART,
            FeedPostDataType.CHART_WITH_COVER -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedChartItemViewFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            // An emotion tag opens its item screen here, whereas the action button in
            // itemActionClicked shows the emotion player dialog instead.
            FeedPostDataType.EMOTION_TAG -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedEmotionTagItemViewFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            else -> { }
        }
    }

    /**
     * This feed has no user carousel or daily stories to react to, so the delegate leaves both
     * callbacks empty.
     */
    override fun userSelected(user: User, userIdx: Int, discoverPost: FeedPost, position: Int) { }

    override fun storyDailyPostClicked(story: DailyUserPost, storyIdx: Int, storiesPost: FeedPost, position: Int) { }

    /**
     * Mirrors itemSelected branch for branch, except that every url adds startWithComments = true
     * and the panel tap is not reported to the server.
     */
    override fun itemCommentsClicked(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?) {
        val postViewType = FeedPostDataType.from(post.type).viewType
        val currentFeedRoutingNamespace = (fragment::class.companionObjectInstance as? RoutingScreenFactory)?.urlHost ?: ""

        // Uses the same viewType folding as itemSelected, so a post reaches the same screen from
        // both entry points.
        when (FeedPostDataType.fromViewType(postViewType)) {
            FeedPostDataType.PANEL_CONTENT_MUSIC -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedPanelMusicItemFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                startWithComments = true,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            // The played-track screen opens with its comments first.
            FeedPostDataType.RECENTLY_PLAYED_TRACK -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedPlayedTrackItemViewFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                startWithComments = true,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            // The liked-track screen opens with its comments first.
            FeedPostDataType.TRACK_LIKE -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedLikedTrackItemViewFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                startWithComments = true,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }

            // The three playlist kinds share the playlist screen, again opened with comments
            // first.
            FeedPostDataType.PLAYLIST,
            FeedPostDataType.ARTIST_PLAYLIST,
            FeedPostDataType.USER_PLAYLIST -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedPlaylistItemViewFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                startWithComments = true,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            // Both chart layouts reach the chart screen with comments first.
            FeedPostDataType.CHART,
            FeedPostDataType.CHART_WITH_COVER -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedChartItemViewFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                startWithComments = true,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            // The emotion tag screen is also opened with comments first.
            FeedPostDataType.EMOTION_TAG -> {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        FeedEmotionTagItemViewFragment.getInitializationUrl(
                                post,
                                position,
                                sharedElements,
                                startWithComments = true,
                                preloadPrevious = currentFeedRoutingNamespace
                        ),
                        R.id.fragment_container_main,
                        slideInOut = Pair(Pair(R.anim.scale_in, 0), null),
                        sharedElements = sharedElements
                )
            }
            else -> { }
        }
    }

    /**
     * Builds the post's option sheet anew on each tap; the action list is the union of three type
     * tests. A TRACK_LIKE with a non-empty id gets add to playlist and share, a CHART gets shuffle
     * and share, and a PANEL_CONTENT_MUSIC gets all three.
     */
    override fun itemShareClicked(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?) {
        BottomOptionSheet().apply {
            // Inside apply, this is the sheet, so each action closure below is handed the handler
            // through the this@UserProfileFeedBaseFragmentDelegateHandlerClosure label.
            sheetTitle = fragment.getString(R.string.feed_item_share_option_title)

            val postDataType = FeedPostDataType.from(post.type)
            val type = FeedPostDataType.fromViewType(postDataType.viewType)

            // Add to playlist is offered only for the four types tested here, which are the ones
            // whose content can be a single track.
            if (type.isAny(
                            FeedPostDataType.RECENTLY_PLAYED_TRACK,
                            FeedPostDataType.TRACK_LIKE,
                            FeedPostDataType.PANEL_CONTENT_MUSIC,
                            FeedPostDataType.EMOTION_TAG
                    )) {
                addAction(fragment.getString(R.string.feed_item_share_option_add_to_playlist), R.drawable.icon_option_add_to_playlist,
                        UserProfileFeedBaseFragmentDelegateHandlerItemShareClickedClosure1x1(this@UserProfileFeedBaseFragmentDelegateHandlerClosure, type, post))
            }
            // Shuffle is offered for kinds that hold a set of tracks, plus panels, which may hold
            // either a track or a set.
            if (type.isAny(
                            FeedPostDataType.PANEL_CONTENT_MUSIC,
                            FeedPostDataType.RECENTLY_PLAYED_PLAYLIST,
                            FeedPostDataType.PLAYLIST,
                            FeedPostDataType.ARTIST_PLAYLIST,
                            FeedPostDataType.USER_PLAYLIST,
                            FeedPostDataType.CHART,
                            FeedPostDataType.CHART_WITH_COVER
                    )) {
                addAction(fragment.getString(R.string.shuffle_all), R.drawable.icon_option_shuffle,
                        UserProfileFeedBaseFragmentDelegateHandlerItemShareClickedClosure1x2(this@UserProfileFeedBaseFragmentDelegateHandlerClosure, type, post))
            }
            // Sharing also needs a post id: a null or empty id drops this action even for a listed
            // type. A type outside all three lists gets no actions and the sheet still opens with
            // its title alone.
            if (post.id?.isNotEmpty() == true &&
                    type.isAny(
                            FeedPostDataType.RECENTLY_PLAYED_TRACK,
                            FeedPostDataType.TRACK_LIKE,
                            FeedPostDataType.CHART,
                            FeedPostDataType.CHART_WITH_COVER,
                            FeedPostDataType.USER_PLAYLIST,
                            FeedPostDataType.ARTIST_PLAYLIST,
                            FeedPostDataType.PLAYLIST,
                            FeedPostDataType.PANEL_CONTENT_MUSIC,
                            FeedPostDataType.EMOTION_TAG,
                            FeedPostDataType.RECENTLY_PLAYED_PLAYLIST
                    )) {
                addAction(fragment.getString(R.string.feed_item_share_option_share), R.drawable.icon_option_share,
                        UserProfileFeedBaseFragmentDelegateHandlerItemShareClickedClosure1x3(this@UserProfileFeedBaseFragmentDelegateHandlerClosure, post))
            }

            // Prefers the fragment's own fragment manager and falls back to its child manager when
            // that is null, always using the tag "BOTTOM_OPTION_SHEET_TAG".
            show(fragment.fragmentManager ?: fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
        }
    }

    /**
     * The profile feed has no around-me permission prompt, so this delegate callback is left
     * empty.
     */
    override fun feedAroundMeGrantPermissionClicked() { }

}

// The delegate's callback closures (…ItemActionClickedInlinedLetLambda1x3..1x9, …ItemShareClickedClosure1x1..1x3) receive this handler under this name
typealias DelegateHandler = UserProfileFeedBaseFragmentDelegateHandlerClosure
