/*
 * Shows one playlist post from the feed as a full-screen detail fragment with a cover grid, title
 * and counts line, author row, track list and post actions. The companion builds the route URL
 * that carries the serialized post, the selected index, a comments flag and shared-element names
 * in its query. Arguments go through initializeFromArguments into sharedTransitions. onCreate
 * postpones the enter transition, and onViewCreated builds the track adapter, fills the views,
 * wires listeners and only then starts the transition. If the post's playlist has no tracks, the
 * full playlist is fetched and pushed into both the view model and the adapter.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.Playlist
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup
import co.lanvabex.sequences.profile.user.UserProfileFragment
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlin.Pair

/**
 * Members such as data, viewModel, dataIndex, sharedTransitions and disposableSubscription are not
 * declared here, so they come from BaseFeedItemViewFragment or its parents; this class only
 * supplies the playlist layout and its views.
 */
class FeedPlaylistItemViewFragment : BaseFeedItemViewFragment() {

    //region Private properties
    internal lateinit var playlistTracksAdapter: FeedPlaylistItemViewAdapter
    //endregion

    //region Private methods
    private fun initializeListeners() {
        // The playlist is read from data.generatedData when the click happens, not when the
        // listener is set. A null value makes the click do nothing.
        requireView().findViewById<TextView>(R.id.shuffleAllButton).setOnClickListener {
            val playlist = data.generatedData as Playlist?
            if (playlist != null) MusicPlayerManager.instance.playTrack(playlist, shuffled = true)
        }
        requireView().findViewById<TextView>(R.id.playButton).setOnClickListener {
            val playlist = data.generatedData as Playlist?
            if (playlist != null) MusicPlayerManager.instance.playTrack(playlist)
        }

        // The action button's handler is a separate listener object that is handed this fragment.
        getActionButton()?.setOnClickListener(FeedPlaylistItemViewFragmentInitializeListenersClosure3(this))

        // A new sheet is built on every click, with the share actions filled in by the base class.
        // If fragmentManager is null, childFragmentManager is used to show it.
        getShareButton()?.setOnClickListener {
            val sheet = BottomOptionSheet()
            sheet.sheetTitle = getString(R.string.feed_item_share_option_title)
            setDefaultBottomSheetShareActions(sheet)
            sheet.show(fragmentManager ?: childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
        }

        // Navigation happens only when the post has a userId. The cached user object goes into the
        // URL along with it, and the same slide animations are used for the push and the pop.
        requireView().findViewById<TextView>(R.id.showUserProfile).setOnClickListener {
            val userId = data.userId
            if(userId != null) {
                val screenUrl = UserProfileFragment.getInitializationUrl(userId = userId, user = data.user)
                AppRoutingManager.instance.addFragmentToNavigationStack(
                    path = screenUrl,
                    fragmentContainerId = 2131362745,
                    slideInOut = Pair(
                        Pair(R.anim.slide_left, R.anim.slide_right),
                        Pair(R.anim.slide_left, R.anim.slide_right)),
                    sharedElements = null)
            }
        }

        requireView().findViewById<TextView>(R.id.followUserButton).setOnClickListener(FeedPlaylistItemViewFragmentInitializeListenersClosure6(this))
    }
    //endregion

    //region Base fragment public methods
    override fun getActionButton(): View? {
        return requireView().findViewById(R.id.postAction)
    }

    override fun getCardContainer(): CardView? {
        return requireView().findViewById(R.id.cardContainer)
    }

    override fun getCommentButton(): ImageView? {
        return requireView().findViewById(R.id.postActionComment)
    }

    override fun getCommentCountText(): TextView? {
        return requireView().findViewById(R.id.postCommentCount)
    }

    override fun getItemCloseButton(): View? {
        return requireView().findViewById(R.id.itemCloseButton)
    }

    override fun getItemToTopButton(): View? {
        return requireView().findViewById(R.id.itemToTopButton)
    }

    override fun getLikeCountText(): TextView? {
        return requireView().findViewById(R.id.postLikeCount)
    }

    override fun getLikeUnlikeButton(): ImageView? {
        return requireView().findViewById(R.id.postActionLikeUnlike)
    }

    override fun getParticleContainer(): ConstraintLayout? {
        return requireView().findViewById(R.id.particleContainer)
    }

    override fun getPullToDismiss(): PullToDismissViewGroup? {
        return requireView().findViewById(R.id.pullToDismiss)
    }

    override fun getScrollContainer(): CancellableNestedScrollView? {
        return requireView().findViewById(R.id.itemScrollLayout)
    }

    override fun getShareButton(): ImageView? {
        return requireView().findViewById(R.id.postActionShare)
    }

    override fun getShareCountText(): TextView? {
        return requireView().findViewById(R.id.postShareCount)
    }

    /**
     * Returning true tells the base class that this item type offers comments.
     */
    override fun getIsSupportingComments(): Boolean {
        return true
    }

    /**
     * super runs first so the base arguments are handled before the transition names. A missing
     * key is stored as an empty string. With no arguments at all the map stays untouched, and the
     * lookups in initializeViewsAndData then return null.
     */
    override fun initializeFromArguments() {
        super.initializeFromArguments()

        if (arguments != null) {
            sharedTransitions[keyTransitionCoverGrid] = arguments?.getString(keyTransitionCoverGrid) ?: ""
            sharedTransitions[keyTransitionDataContainer] = arguments?.getString(keyTransitionDataContainer) ?: ""
            sharedTransitions["keyTransitionActionContainer"] = arguments?.getString(
                "keyTransitionActionContainer") ?: ""
        }
    }

    /**
     * Needs the inflated view and an initialized playlistTracksAdapter, so onViewCreated creates
     * the adapter before calling this. The context!! calls throw if the fragment is detached.
     */
    fun initializeViewsAndData() {
        requireView().findViewById<ConstraintLayout>(R.id.coverGrid).transitionName = sharedTransitions[keyTransitionCoverGrid]
        requireView().findViewById<ConstraintLayout>(R.id.dataContainer).transitionName = sharedTransitions[keyTransitionDataContainer]
        requireView().findViewById<ConstraintLayout>(R.id.postActionsContainer).transitionName = sharedTransitions["keyTransitionActionContainer"]

        //User-related data
        GlideApp.with(context!!).load(data.user?.profile?.urlAvatarImage)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.avatar_placeholder)
            .transition(DrawableTransitionOptions.with(Utilities.glideCrossfadeBuilder)).circleCrop()
            .into(requireView().findViewById(R.id.avatarImage))

        // Official takes precedence over top user, so a user with both flags shows only the
        // official badge. With neither flag the badge view is hidden.
        when {
            data.user?.isOfficial == true -> requireView().findViewById<ImageView>(R.id.userBadge)
                    .setImageResource(R.drawable.user_badge_official_small)
            data.user?.isTopUser == true -> requireView().findViewById<ImageView>(R.id.userBadge)
                    .setImageResource(R.drawable.user_badge_top_small)
            else -> requireView().findViewById<ImageView>(R.id.userBadge).visibility = View.GONE
        }

        // Hidden on the viewer's own posts. When data.userId and currentUserId are both null they
        // compare equal, so the button is hidden then as well.
        requireView().findViewById<TextView>(R.id.followUserButton).visibility =
                if (data.userId == AppManager.instance.currentUserId) View.GONE else View.VISIBLE

        // A missing user or a null isFollowed counts as not followed, which gives an unselected
        // button labelled follow.
        requireView().findViewById<TextView>(R.id.followUserButton).isSelected = (data.user?.isFollowed ?: false)
        requireView().findViewById<TextView>(R.id.followUserButton).text =
                if (data.user?.isFollowed == true) context!!.getString(R.string.unfollow)
                else context!!.getString(R.string.follow)

        val playlistData = data.generatedData as Playlist?

        val playlistTracks = playlistData?.playlistTracks
        if(playlistData != null) {
            // A null or empty track list starts a fetch of the full playlist by id. Results arrive
            // on the main thread, and only a non-null value replaces data.data, is posted to the
            // view model (index -1 when dataIndex is null) and is given to the adapter. The
            // subscription joins disposableSubscription so it is released along with the other
            // subscriptions, and errors go to a separate handler object.
            if (playlistTracks == null || playlistTracks.isEmpty()) {
                viewModel.playlistViewModel.loadFullPlaylist(playlistData.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onNext = { playlistResponse ->
                            if(playlistResponse.value != null) {
                                data.data = playlistResponse.value
                                viewModel.postSetDataItem(dataIndex?.toInt() ?: -1, playlistResponse.value)
                                playlistTracksAdapter.setData(playlistResponse.value)
                            }
                        },
                        onError = FeedPlaylistItemViewFragmentInitializeViewsAndDataClosure1x1
                    ).addTo(disposableSubscription)
            } else playlistTracksAdapter.setData(playlistData)

            // The gray gradient is the default background and is cleared as soon as any cover
            // image is loaded.
            requireView().findViewById<ConstraintLayout>(R.id.coverGrid).background =
                context!!.getDrawable(R.drawable.gradient_gray)
            val coverImageViews = listOf<ImageView>(
                requireView().findViewById(R.id.coverImage1),
                requireView().findViewById(R.id.coverImage2),
                requireView().findViewById(R.id.coverImage3))

            // Example: with two track covers, slots 0 and 1 load those URLs and slot 2 is hidden.
            // With null or empty covers, slot 0 keeps the gradient image and slots 1 and 2 are
            // hidden, so the grid never collapses completely.
            for (i in coverImageViews.indices)
                if (playlistData.trackCovers != null && playlistData.trackCovers!!.size > i) {
                    requireView().findViewById<ConstraintLayout>(R.id.coverGrid).background = null
                    GlideApp.with(context!!).load(playlistData.trackCovers!![i])
                        .placeholder(R.drawable.gradient_gray)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transition(DrawableTransitionOptions.with(Utilities.glideCrossfadeBuilder))
                        .into(coverImageViews[i])
                } else
                    if (i != 0) coverImageViews[i].visibility = View.GONE
                    else coverImageViews[i].setImageResource(R.drawable.gradient_gray)

            requireView().findViewById<TextView>(R.id.playlistTitle).text = playlistData.title

            // The format string receives five values in order: track count, plural of song for
            // that count, follower count, plural of follower for that count, and the duration as a
            // time string.
            requireView().findViewById<TextView>(R.id.playlistMeta).text = String.format(
                context!!.getString(R.string.feed_playlist_meta),
                playlistData.countTracks,
                context?.resources?.getQuantityString(
                    R.plurals.song,
                    playlistData.countTracks.toInt()
                ) ?: "0",
                playlistData.countFollowers,
                context?.resources?.getQuantityString(
                    R.plurals.follower,
                    playlistData.countFollowers.toInt()
                ) ?: "0",
                playlistData.duration.toTimeString())

            requireView().findViewById<TextView>(R.id.username).text = data.user?.username ?: ""

            requireView().findViewById<TextView>(R.id.userMeta).text =
                context!!.getString(R.string.feed_user_container_title_type_playlist)

            (getActionButton() as? TextView)?.let {
                // Styled only if the action view is a TextView. A followed playlist shows unfollow
                // with no icon, otherwise get with the playlist icon drawn at its intrinsic size
                // on the left.
                it.isSelected = playlistData.isFollowed
                it.text = getString(if (playlistData.isFollowed) R.string.unfollow else R.string.get)
                if (it.isSelected) it.setCompoundDrawables(null, null, null, null)
                else it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_get_playlist, 0, 0, 0)
            }
        }
    }

    /**
     * The same shared-element transition is used for entering and returning. The enter transition
     * is postponed until onViewCreated has filled in the views and set their transitionNames, so
     * the shared elements are found when the animation runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedElementEnterTransition =
                TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        sharedElementReturnTransition =
                TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        postponeEnterTransition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_feed_item_playlist, container, false)
    }

    /**
     * The order matters: the adapter must exist before initializeViewsAndData calls setData,
     * listeners are attached after the views are filled, and the postponed transition starts last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Tracks adapter
        playlistTracksAdapter = FeedPlaylistItemViewAdapter(view.context, viewLifecycleOwner)
        // The delegate object is given both the root view and this fragment.
        playlistTracksAdapter.delegate = (
            FeedPlaylistItemViewFragmentOnViewCreatedInlinedWithLambda1(view, this)
        )
        requireView().findViewById<RecyclerView>(R.id.playlistTracksRecycler).apply {
            layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
            adapter = playlistTracksAdapter
            // With nested scrolling off, the list does not handle nested scroll itself, so it
            // scrolls with the surrounding scroll container.
            isNestedScrollingEnabled = false
        }

        initializeViewsAndData()
        initializeListeners()

        startPostponedEnterTransition()
    }
    //endregion

    companion object : RoutingScreenFactory {
        //screen factory-related
        override var screenClass: Class<*> = FeedPlaylistItemViewFragment::class.java
        /**
         * Host name under which the routing layer finds this screen.
         */
        override var urlHost: String = "feedPlaylistItemView"
        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null
        /**
         * The seven placeholders match, in order, the arguments passed by getInitializationUrl.
         * String values are Base64 URL encoded, the index is formatted with %d and the comments
         * flag with %b, so changing one side requires changing the other.
         */
        override var queryFormat: String? = "keyPreloadPreviousScreen=%s&keyItemPost=%s&keySelectedItemIndex=%d&keyStartWithComments=%b&keyTransitionCoverGrid=%s&keyTransitionDataContainer=%s&keyTransitionActionContainer=%s"

        /**
         * The route's argument bundle becomes the fragment arguments, which
         * initializeFromArguments reads later.
         */
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val fragment = FeedPlaylistItemViewFragment()
            fragment.arguments = argumentPath
            return fragment
        }

        /**
         * The post is converted to JSON with the REST manager's Gson setup and then Base64 URL
         * encoded. For each shared-element key, the first part of the pair is the transition name,
         * and a missing entry becomes an empty value. Example: selectedItemIndex 3 with
         * startWithComments left at false gives keySelectedItemIndex=3&keyStartWithComments=false
         * in the query.
         */
        fun getInitializationUrl(postItem: FeedPost, selectedItemIndex: Int, sharedElements: Map<String, Pair<String, View>>?,
                                 startWithComments: Boolean = false, preloadPrevious: String = ""): String {
            val dtoString = RESTManager.instance.generateGsonSerializers().toJson(postItem).toString()
            val query = "${getUrlBase()}?${
                queryFormat!!.format(
                    preloadPrevious.toBase64UrlEncoded(),
                    dtoString.toBase64UrlEncoded(),
                    selectedItemIndex,
                    startWithComments,
                    sharedElements?.get(keyTransitionCoverGrid)?.first?.toBase64UrlEncoded() ?: "",
                    sharedElements?.get(keyTransitionDataContainer)?.first?.toBase64UrlEncoded() ?: "",
                    sharedElements?.get("keyTransitionActionContainer")?.first?.toBase64UrlEncoded() ?: "")}"
            return query
        }

        //shared element keys
        const val keyTransitionCoverGrid: String = "keyTransitionCoverGrid"
        /**
         * These key strings are both the query parameter names and the argument keys. The
         * action-container key has no constant and is written as a literal string everywhere it is
         * used.
         */
        const val keyTransitionDataContainer: String = "keyTransitionDataContainer"
    }
}
