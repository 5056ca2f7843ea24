/*
 * Shows one feed post about a liked track as a full-screen card that is opened through URL routing
 * and animates in with shared elements from the feed. The companion builds the routing URL, whose
 * query carries the Base64 URL-encoded post JSON and three transition names.
 * initializeFromArguments copies those names into sharedTransitions, and initializeViewsAndData
 * assigns them to the cover, data and action views so that the postponed enter transition can
 * match them. onCreate postpones the transition and onViewCreated starts it only after the views
 * are filled and the listeners attached. The getters give the base class the views it drives for
 * dismissing, scrolling and the like, comment and share actions.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup
import co.lanvabex.sequences.profile.user.UserProfileFragment

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FeedLikedTrackItemViewFragment : BaseFeedItemViewFragment() {
    /**
     * Tells the base class that this item type supports comments.
     */
    override fun getIsSupportingComments(): Boolean {
        return true
    }

    var relatedTracksPlaylist: Playlist? = null

    /**
     * The companion serves as this screen's RoutingScreenFactory, so the screen is built from a
     * URL and an argument Bundle rather than constructed directly.
     */
    companion object : RoutingScreenFactory {
        override var screenClass: Class<*> = FeedLikedTrackItemViewFragment::class.java
        override var fragmentContainerId: Int? = null

        override var arguments: MutableList<Bundle>? = null

        override var urlHost = "feedLikedTrackItemView"
        /**
         * Seven placeholders in a fixed order: previous screen, post JSON, selected index (%d),
         * comments flag (%b, rendered as true or false), then three transition names;
         * getInitializationUrl must pass its arguments in exactly this order.
         */
        override var queryFormat: String? =
                "keyPreloadPreviousScreen=%s" +
                        "&keyItemPost=%s" +
                        "&keySelectedItemIndex=%d" +
                        "&keyStartWithComments=%b" +
                        "&keyTransitionTrackCover=%s" +
                        "&keyTransitionDataContainer=%s" +
                        "&keyTransitionActionContainer=%s"

        /**
         * These strings serve both as query keys and as the keys read from the arguments Bundle
         * and sharedTransitions; the action-container key is written out as a literal wherever it
         * is used.
         */
        const val keyTransitionTrackCover = "keyTransitionTrackCover"
        const val keyTransitionDataContainer = "keyTransitionDataContainer"

        /**
         * Only stores the Bundle; the fields are read later in initializeFromArguments.
         */
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val fragment = FeedLikedTrackItemViewFragment()
            fragment.arguments = argumentPath

            return fragment
        }

        /**
         * Example: with index 2, startWithComments false and no sharedElements, the query ends in
         * "&keySelectedItemIndex=2&keyStartWithComments=false&keyTransitionTrackCover=&keyTransitionDataContainer=&keyTransitionActionContainer=".
         * Only the first element of each Pair, the transition name, is used; the View is ignored.
         */
        fun getInitializationUrl(
                postItem: FeedPost,
                selectedItemIndex: Int,
                sharedElements: Map<String, Pair<String, View>>?,
                startWithComments: Boolean = false,
                preloadPrevious: String = "") : String {

            // The post is serialized with RESTManager's Gson serializers and then Base64
            // URL-encoded, so the JSON cannot break the query syntax.
            return getUrlBase() + "?" + String.format(
                    queryFormat!!,
                    preloadPrevious.toBase64UrlEncoded(),
                    RESTManager.instance.generateGsonSerializers().toJson(postItem).toString().toBase64UrlEncoded(),
                    selectedItemIndex,
                    startWithComments,
                    sharedElements?.get("keyTransitionTrackCover")?.first?.toBase64UrlEncoded() ?: "",
                    sharedElements?.get("keyTransitionDataContainer")?.first?.toBase64UrlEncoded() ?: "",
                    sharedElements?.get("keyTransitionActionContainer")?.first?.toBase64UrlEncoded() ?: "")
        }
    }

    override fun initializeFromArguments() {
        super.initializeFromArguments()
        // A missing key becomes "", so once arguments exist all three transition keys are present
        // in sharedTransitions.
        if (arguments != null) {
            sharedTransitions[keyTransitionTrackCover] = arguments?.getString(keyTransitionTrackCover) ?: ""
            sharedTransitions[keyTransitionDataContainer] = arguments?.getString(keyTransitionDataContainer) ?: ""
            sharedTransitions["keyTransitionActionContainer"] = arguments?.getString("keyTransitionActionContainer") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feed_item_liked_track, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same transition resource is used for entering and returning, so the animation back
        // mirrors the one coming in.
        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        sharedElementReturnTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        // Holds the shared-element animation until onViewCreated has set the matching transition
        // names.
        postponeEnterTransition()
    }

    /**
     * Order matters: the transition names must be assigned before startPostponedEnterTransition,
     * otherwise the shared elements find no targets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeViewsAndData()
        initializeListeners()
        startPostponedEnterTransition()
    }

    internal fun initializeViewsAndData() {
        // The views take the names sent by the opening screen; a name of "" leaves the element
        // without a match.
        requireView().findViewById<ImageView>(R.id.coverImage).transitionName = sharedTransitions[keyTransitionTrackCover]
        requireView().findViewById<ConstraintLayout>(R.id.dataContainer).transitionName = sharedTransitions[keyTransitionDataContainer]
        requireView().findViewById<ConstraintLayout>(R.id.postActionsContainer).transitionName = sharedTransitions["keyTransitionActionContainer"]

        // Load avatar image
        GlideApp.with(context!!)
                .load(data.user?.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.with(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(requireView().findViewById(R.id.avatarImage))

        // The official badge takes precedence over the top-user badge; a null user, or a user with
        // neither flag, hides the badge.
        if (data.user?.isOfficial == true) {
            requireView().findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_official_small)
        }
        else if (data.user?.isTopUser == true) {
            requireView().findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_top_small)
        }
        else {
            requireView().findViewById<ImageView>(R.id.userBadge).visibility = View.GONE
        }

        // Follow button status, visibility
        val followUserButton = requireView().findViewById<TextView>(R.id.followUserButton)
        // The button is hidden on the current user's own posts. Both the selected state and the
        // label treat a null user or null isFollowed as not followed.
        followUserButton.visibility = if (data.userId == AppManager.instance.currentUserId) View.GONE else View.VISIBLE
        followUserButton.isSelected = data.user?.isFollowed ?: false
        followUserButton.text = context!!.getString(if (data.user?.isFollowed == true) R.string.unfollow else R.string.follow)

        // Load user data
        requireView().findViewById<TextView>(R.id.username).text = data.user?.username ?: ""
        // A fixed label for this post type, not user data.
        requireView().findViewById<TextView>(R.id.userMeta).text = getString(R.string.feed_user_container_title_type_liked_track)

        (data.generatedData as Track?)?.let {
            // Load track cover
            GlideApp.with(context!!)
                    .load(it.artworkUrl)
                    .placeholder(R.drawable.placeholder_large)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.with(Utilities.glideCrossfadeBuilder))
                    .into(requireView().findViewById(R.id.coverImage))

            // Load track data
            requireView().findViewById<TextView>(R.id.trackName).text = it.name
            // The surrounding block runs only when generatedData is a Track. A null value skips
            // the cover, names and related tracks, and a non-Track value makes the cast throw.
            requireView().findViewById<TextView>(R.id.trackArtistName).text = it.artistName

            // Show related tracks
            val trackSuggestedFragment = childFragmentManager.beginTransaction()
            (data.user?.let { user ->
                FeedItemRelatedTracksFragment.createInstance(user, it)
            } ?: FeedItemRelatedTracksFragment.createInstance(it)).let { fragment ->
                fragment.delegate = object : FeedItemRelatedTracksFragment.FeedPanelMusicRelatedTracksDelegate {
                    // Callback from the child fragment that keeps its loaded playlist on this
                    // fragment.
                    override fun relatedTracksPlaylistLoaded(playlist: Playlist) {
                        relatedTracksPlaylist = playlist
                    }
                }

                // The child is created with the user when there is one, otherwise with the track
                // only. replace swaps out whatever is already in itemData, so running this again
                // does not stack children.
                trackSuggestedFragment.replace(R.id.itemData, fragment)
            }

            // A commit is asynchronous; the child fragment is attached when the transaction
            // executes.
            trackSuggestedFragment.commit()
        }
    }
    /**
     * Play sends the post's track to MusicPlayerManager; the share and follow clicks are handled
     * by separate classes that receive this fragment.
     */
    private fun initializeListeners() {
        // Play action listener
        getActionButton()?.setOnClickListener {
            (data.generatedData as Track?)?.let { track ->
                MusicPlayerManager.instance.playTrack(track)
            }
        }

        // Share action listener
        getShareButton()?.setOnClickListener(FeedLikedTrackItemViewFragmentInitializeListenersClosure2(this))

        // Show user profile listener
        requireView().findViewById<TextView>(R.id.showUserProfile).setOnClickListener {
            // Navigation happens only when the post has a userId. It pushes the user profile into
            // the main screen container with slide animations for both animation pairs and passes
            // the loaded user along.
            data.userId?.let { userId ->
                AppRoutingManager.instance.addFragmentToNavigationStack(
                        UserProfileFragment.getInitializationUrl(userId, data.user),
                        R.id.mainActivityScreenContainer,
                        Pair(
                                Pair(R.anim.slide_left, R.anim.slide_right),
                                Pair(R.anim.slide_left, R.anim.slide_right)
                        ),
                        null
                )
            }
        }

        // Follow user listener
        requireView().findViewById<TextView>(R.id.followUserButton).setOnClickListener(FeedLikedTrackItemViewFragmentInitializeListenersClosure4(this))
    }

    /**
     * Each getter looks up its view on every call with requireView, so it throws if called before
     * the view exists or after it is destroyed.
     */
    override fun getPullToDismiss(): PullToDismissViewGroup {
        return requireView().findViewById(R.id.pullToDismiss)
    }

    override fun getScrollContainer(): CancellableNestedScrollView {
        return requireView().findViewById(R.id.itemScrollLayout)
    }

    override fun getParticleContainer(): ConstraintLayout {
        return requireView().findViewById(R.id.particleContainer)
    }

    override fun getCardContainer(): CardView {
        return requireView().findViewById(R.id.cardContainer)
    }

    override fun getItemCloseButton(): View {
        return requireView().findViewById(R.id.itemCloseButton)
    }

    override fun getItemToTopButton(): View {
        return requireView().findViewById(R.id.itemToTopButton)
    }

    override fun getLikeUnlikeButton(): ImageView {
        return requireView().findViewById(R.id.postActionLikeUnlike)
    }

    override fun getLikeCountText(): TextView {
        return requireView().findViewById(R.id.postLikeCount)
    }

    override fun getCommentButton(): ImageView {
        return requireView().findViewById(R.id.postActionComment)
    }

    override fun getCommentCountText(): TextView {
        return requireView().findViewById(R.id.postCommentCount)
    }

    /**
     * Nullable, and initializeListeners uses a safe call, so a layout without this view simply
     * gets no share listener.
     */
    override fun getShareButton(): ImageView? {
        return requireView().findViewById(R.id.postActionShare)
    }

    override fun getShareCountText(): TextView {
        return requireView().findViewById(R.id.postShareCount)
    }

    /**
     * Nullable like the share button, so a layout without postAction gets no play listener.
     */
    override fun getActionButton(): View? {
        return requireView().findViewById(R.id.postAction)
    }
}
