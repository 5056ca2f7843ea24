/*
 * Shows one feed post about a played track as a full-screen detail screen, opened through a
 * routing URL. The companion builds that URL by putting the serialized post, the selected index,
 * the comment flag and the shared-element transition names into the query, each string
 * base64url-encoded. When the screen opens, initializeFromArguments copies the transition names
 * into sharedTransitions. onCreate sets up the shared-element transitions and holds back the enter
 * animation. onViewCreated then binds the header, the track views and the listeners before
 * releasing that animation, and a child fragment reports its related-tracks playlist back into
 * relatedTracksPlaylist.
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
class FeedPlayedTrackItemViewFragment : BaseFeedItemViewFragment() {
    companion object : RoutingScreenFactory {

        /**
         * These keys serve both as query parameter names in the URL and as keys of the
         * sharedElements map and sharedTransitions.
         */
        const val keyTransitionTrackCover = "keyTransitionTrackCover"
        const val keyTransitionDataContainer = "keyTransitionDataContainer"

        override var screenClass: Class<*> = FeedPlayedTrackItemViewFragment::class.java
        override var urlHost = "feedPlayedTrackItemView"
        override var arguments: MutableList<Bundle>? = null
        /**
         * Seven placeholders, filled in this order by getInitializationUrl: four strings before
         * the %d and %b, then three strings after them. The argument order there must match this
         * order exactly.
         */
        override var queryFormat: String? = "keyPreloadPreviousScreen=%s&keyItemPost=%s&keySelectedItemIndex=%d&keyStartWithComments=%b&keyTransitionTrackCover=%s&keyTransitionDataContainer=%s&keyTransitionActionContainer=%s"
        override var fragmentContainerId: Int? = null

        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val fragment = FeedPlayedTrackItemViewFragment()
            fragment.arguments = argumentPath

            return fragment
        }

        fun getInitializationUrl(
            postItem: FeedPost, selectedItemIndex: Int, sharedElements: Map<String, Pair<String, View>>?,
            startWithComments: Boolean = false, preloadPrevious: String = ""): String {

            // The post is serialized with the Gson setup from RESTManager, so it can travel as one
            // encoded query value.
            val feedPostSerialized = RESTManager.instance.generateGsonSerializers().toJson(postItem).toString()

            // Only the transition name, the first element of each pair, goes into the URL; the
            // View is not used here. A missing shared element gives an empty value. For example,
            // selectedItemIndex 2 with startWithComments true yields
            // "keySelectedItemIndex=2&keyStartWithComments=true" in the query.
            return "${getUrlBase()}?${String.format(queryFormat!!, preloadPrevious.toBase64UrlEncoded(),
                feedPostSerialized.toBase64UrlEncoded(), selectedItemIndex, startWithComments,
                sharedElements?.get(keyTransitionTrackCover)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get(keyTransitionDataContainer)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get("keyTransitionActionContainer")?.first?.toBase64UrlEncoded() ?: "")}"
        }
    }

    /**
     * Stays null until the child related-tracks fragment calls its delegate with a loaded
     * playlist.
     */
    internal var relatedTracksPlaylist: Playlist? = null

    /**
     * Reports to the base class that this item type has comments.
     */
    override fun getIsSupportingComments(): Boolean {
        return true
    }

    override fun initializeFromArguments() {
        super.initializeFromArguments()

        arguments?.apply {
            // An argument that is missing becomes an empty transition name, not null.
            sharedTransitions[keyTransitionTrackCover] = arguments?.getString(keyTransitionTrackCover) ?: ""
            sharedTransitions[keyTransitionDataContainer] = arguments?.getString(keyTransitionDataContainer) ?: ""
            sharedTransitions["keyTransitionActionContainer"] = arguments?.getString("keyTransitionActionContainer") ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enter and return use the same shared-element transition resource.
        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        sharedElementReturnTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)

        // The enter animation waits until onViewCreated has given the views their transition
        // names. Without the wait, the shared elements could not be matched to those of the
        // previous screen.
        postponeEnterTransition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feed_item_played_track, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views get their transition names and data first, then the listeners are attached, and
        // only after that is the postponed transition released.
        initializeViewsAndData()
        initializeListeners()
        startPostponedEnterTransition()
    }

    // Interface and helper methods
    // To be overwritten by the specific feed item descendant
    override fun getParticleContainer(): ConstraintLayout? {
        // Each getter looks its view up through requireView(), which throws an
        // IllegalStateException if it is called while the fragment has no view.
        return requireView().findViewById(R.id.particleContainer)
    }

    override fun getCardContainer(): CardView? {
        return requireView().findViewById(R.id.cardContainer)
    }

    override fun getPullToDismiss(): PullToDismissViewGroup? {
        return requireView().findViewById(R.id.pullToDismiss)
    }

    override fun getScrollContainer(): CancellableNestedScrollView? {
        return requireView().findViewById(R.id.itemScrollLayout)
    }

    override fun getLikeUnlikeButton(): ImageView? {
        return requireView().findViewById(R.id.postActionLikeUnlike)
    }

    override fun getLikeCountText(): TextView? {
        return requireView().findViewById(R.id.postLikeCount)
    }

    override fun getCommentButton(): ImageView? {
        return requireView().findViewById(R.id.postActionComment)
    }

    override fun getCommentCountText(): TextView? {
        return requireView().findViewById(R.id.postCommentCount)
    }

    override fun getShareButton(): ImageView? {
        return requireView().findViewById(R.id.postActionShare)
    }

    override fun getShareCountText(): TextView? {
        return requireView().findViewById(R.id.postShareCount)
    }

    override fun getActionButton(): View? {
        return requireView().findViewById(R.id.postAction)
    }

    override fun getItemCloseButton(): View? {
        return requireView().findViewById(R.id.itemCloseButton)
    }

    override fun getItemToTopButton(): View? {
        return requireView().findViewById(R.id.itemToTopButton)
    }

    // Private Methods
    internal fun initializeViewsAndData() {
        // Initialize Layout Elements
        requireView().findViewById<ImageView>(R.id.coverImage).transitionName = sharedTransitions[keyTransitionTrackCover]
        // These names have to equal the ones the source screen passed in the URL, or the
        // shared-element animation finds no matching views.
        requireView().findViewById<ConstraintLayout>(R.id.dataContainer).transitionName = sharedTransitions[keyTransitionDataContainer]
        requireView().findViewById<ConstraintLayout>(R.id.postActionsContainer).transitionName = sharedTransitions["keyTransitionActionContainer"]

        // Load avatar and username into the container
        GlideApp.with(context!!).load(data.user?.profile?.urlAvatarImage).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.avatar_placeholder).transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
            .circleCrop().into(requireView().findViewById(R.id.avatarImage))
        // The official badge wins over the top-user badge. If the user is neither, the badge view
        // is hidden.
        if (data.user?.isOfficial == true) requireView().findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_official_small)
        else if (data.user?.isTopUser == true)  requireView().findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_top_small)
        else requireView().findViewById<ImageView>(R.id.userBadge).visibility = View.GONE

        // The follow button is hidden on the current user's own post. Its selected state and its
        // label both follow user.isFollowed, with null counted as not followed.
        requireView().findViewById<TextView>(R.id.followUserButton).visibility = if (data.userId != AppManager.instance.currentUserId) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.followUserButton).isSelected = data.user?.isFollowed ?: false
        requireView().findViewById<TextView>(R.id.followUserButton).text = context!!.getString(if (data.user?.isFollowed == true) R.string.unfollow else R.string.follow)
        requireView().findViewById<TextView>(R.id.username).text = String.format(getString(R.string.prefixed_username), data.user?.username ?: "")
        requireView().findViewById<TextView>(R.id.userMeta).text = getString(R.string.feed_user_container_title_type_played_track)

        // If generatedData is null, binding stops here: the user header is filled, but the track
        // views and the related-tracks child are not. If the value is not a Track, the cast
        // throws.
        val playedTracks = (data.generatedData as Track?) ?: return

        // Initialize App Page Image with Track Data
        GlideApp.with(context!!).load(playedTracks.artworkUrl).placeholder(R.drawable.placeholder_large).diskCacheStrategy(DiskCacheStrategy.NONE).transition(
            DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder)).centerCrop().into(requireView().findViewById(R.id.coverImage))
        requireView().findViewById<TextView>(R.id.trackName).text = playedTracks.name
        requireView().findViewById<TextView>(R.id.trackArtistName).text = playedTracks.artistName

        // Swaps the related-tracks fragment into the itemData container. The variant that also
        // takes the user is chosen only when data.user is present.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.itemData,
                (if (data.user != null) FeedItemRelatedTracksFragment.createInstance(data.user!!, playedTracks)
                else FeedItemRelatedTracksFragment.createInstance(playedTracks)).also {
                    // The delegate is attached before commit, so the first playlist the child
                    // loads can already be stored.
                    it.delegate = object : FeedItemRelatedTracksFragment.FeedPanelMusicRelatedTracksDelegate {
                        override fun relatedTracksPlaylistLoaded(playlist: Playlist) {
                            relatedTracksPlaylist = playlist
                        }
                    }
                }
            )
        }.commit()
    }

    /**
     * Attaches click handlers. It needs the view to exist, so it runs only from onViewCreated.
     */
    private fun initializeListeners() {
        // The action button plays the post's track, and does nothing when there is no track.
        getActionButton()?.setOnClickListener {
            (data.generatedData as Track?)?.apply {
                MusicPlayerManager.instance.playTrack(this)
            }
        }

        // Share Button
        getShareButton()?.setOnClickListener(FeedPlayedTrackItemViewFragmentInitializeListenersClosure2(this))

        // Show User Profile
        requireView().findViewById<TextView>(R.id.showUserProfile).setOnClickListener {
            // Opens the poster's profile only if userId is non-null. It is pushed onto the overlay
            // container with slide-left and slide-right animations for both entering and leaving.
            data.userId?.apply {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                    UserProfileFragment.getInitializationUrl(this, data.user),
                    R.id.overlayFragmentContainer,
                    Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)),
                    null
                )
            }
        }

        // Follow / Unfollow
        requireView().findViewById<TextView>(R.id.followUserButton).setOnClickListener(FeedPlayedTrackItemViewFragmentInitializeListenersClosure4(this))
    }
}
