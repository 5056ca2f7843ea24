/*
 * Shows one feed post in which a user tagged a track with an emotion, with the poster's avatar,
 * badge, follow state, the coloured emotion line, the cover art and the track title. onCreate
 * postpones the enter transition, and onViewCreated starts it only after listeners, views and data
 * are filled, so the shared-element animation runs on populated views. initializeFromArguments
 * copies transition names from the arguments into sharedTransitions, and initializeViewsAndData
 * applies them to the matching containers, so the names must already be stored when the views are
 * filled. The companion object builds the routing URL whose query carries those names and the
 * serialized post, and it creates instances from an argument bundle.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.models.FeedPost
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.TrackEmotionType
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup
import co.lanvabex.sequences.profile.user.UserProfileFragment
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import kotlin.Pair

/**
 * Supplies the base class with its views through the getter overrides below. It also builds the
 * body area and the action button for emotion-tag posts.
 */
class FeedEmotionTagItemViewFragment : BaseFeedItemViewFragment() {

    /**
     * generatedData must be a TrackEmotion or null. If it or its track is null, the item data area
     * and the action button are left untouched.
     */
    private fun initialExtraDataContent() {
        (data.generatedData as TrackEmotion?)?.let { feedEmotionTag ->

            feedEmotionTag.track?.let { track ->

                val songTagCount = track.emotions?.map { emotionTag -> emotionTag.count }?.sum() ?: 0L
                // The viewer's own tag is taken off the total. For example, emotion counts [1]
                // with taggedEmotionId set give 1 - 1 = 0, which shows the single song-tag view.
                // Counts [2, 1] with an own tag give 3 - 1 = 2, which shows the other-tags view.
                // Null emotions count as 0.
                val myFeelingsTagOffset = if (track.taggedEmotionId != null) 1 else 0
                if (((songTagCount - myFeelingsTagOffset) <= 1)) {

                    // Song emotion tag
                    FeedEmotionTagItemEmotionTagFragment.createInstance(track).apply {
                        // Inside apply, a bare this would be the child fragment, so the outer
                        // fragment is named explicitly here.
                        delegate = FeedEmotionTagItemViewFragmentInitialExtraDataContentInlinedLetLambda1(feedEmotionTag, this@FeedEmotionTagItemViewFragment)
                    }.let { fragment ->
                        childFragmentManager.beginTransaction().apply {
                            // replace, not add, so each call to initializeViewsAndData swaps the
                            // child in itemData rather than stacking a new one.
                            replace(R.id.itemData, fragment)
                            commit()
                        }
                    }

                    // In this branch the action view is hidden, yet its label and trailing play
                    // icon are still set.
                    requireView().findViewById<TextView>(R.id.postAction).isVisible = false
                    requireView().findViewById<TextView>(R.id.postAction).text = getString(R.string.play)
                    requireView().findViewById<TextView>(R.id.postAction).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_play_action, 0)

                    // getActionButton returns the same postAction view, so this listener is
                    // attached to the view configured just above.
                    getActionButton()?.setOnClickListener(FeedEmotionTagItemViewFragmentInitialExtraDataContentClosure1x1x2(track))
                } else {
                    // Other emotion tags
                    FeedEmotionTagItemOtherTagsFragment.createInstance(data).apply {

                        // The delegate here is built without any captured values, unlike the
                        // song-tag branch.
                        delegate = FeedEmotionTagItemViewFragmentInitialExtraDataContentClosure1x1x3()

                    }.let { fragment ->

                        childFragmentManager.beginTransaction().apply {
                            replace(R.id.itemData, fragment)
                            commit()
                        }

                    }

                    // In this branch the action view is shown, with the "makes me feel" label and
                    // a leading icon.
                    requireView().findViewById<TextView>(R.id.postAction).isVisible = true
                    requireView().findViewById<TextView>(R.id.postAction).text = getString(R.string.feed_item_emotion_tag_makes_me_feel)
                    requireView().findViewById<TextView>(R.id.postAction).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_i_feel_like_action, 0, 0, 0)

                    // Here this is the outer fragment, because the code sits inside let lambdas
                    // rather than apply.
                    getActionButton()?.setOnClickListener(FeedEmotionTagItemViewFragmentInitialExtraDataContentInlinedLetLambda2(track, feedEmotionTag, this))
                }

            }

        }
    }

    private fun initializeListeners() {

        // Only the share and follow handlers are attached here. The action button's handler is set
        // in initialExtraDataContent, depending on the tag count.
        getShareButton()?.setOnClickListener(FeedEmotionTagItemViewFragmentInitializeListenersClosure(this))

        requireView().findViewById<TextView>(R.id.followUserButton).setOnClickListener(FeedEmotionTagItemViewFragmentInitializeListenersClosure2(this))

        requireView().findViewById<TextView>(R.id.showUserProfile).apply {

            setOnClickListener {
                // Navigation happens only when the post has a userId. It slides the profile screen
                // in with the same animation pair for entering and for popping.
                data.userId?.let { userId ->
                    AppRoutingManager.instance.addFragmentToNavigationStack(
                            UserProfileFragment.getInitializationUrl(userId, data.user),
                            R.id.activityNavigationStack,
                            Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)),
                            null)
                }
            }

        }

    }

    /**
     * Each getter looks its view up again on every call. requireView throws, so these may only be
     * used while the fragment's view exists.
     */
    override fun getScrollContainer(): CancellableNestedScrollView? {
        return requireView().findViewById(R.id.itemScrollLayout)
    }

    override fun getParticleContainer(): ConstraintLayout? {
        return requireView().findViewById(R.id.particleContainer)
    }

    override fun getPullToDismiss(): PullToDismissViewGroup? {
        return requireView().findViewById(R.id.pullToDismiss)
    }

    override fun getCardContainer(): CardView? {
        return requireView().findViewById(R.id.cardContainer)
    }

    override fun getItemCloseButton(): View? {
        return requireView().findViewById(R.id.itemCloseButton)
    }

    override fun getItemToTopButton(): View? {
        return requireView().findViewById(R.id.itemToTopButton)
    }

    override fun getActionButton(): View? {
        return requireView().findViewById(R.id.postAction)
    }

    override fun getLikeUnlikeButton(): ImageView? {
        return requireView().findViewById(R.id.postActionLikeUnlike)
    }

    override fun getCommentButton(): ImageView? {
        return requireView().findViewById(R.id.postActionComment)
    }

    override fun getShareButton(): ImageView? {
        return requireView().findViewById(R.id.postActionShare)
    }

    override fun getLikeCountText(): TextView? {
        return requireView().findViewById(R.id.postLikeCount)
    }

    override fun getShareCountText(): TextView? {
        return requireView().findViewById(R.id.postShareCount)
    }

    override fun getCommentCountText(): TextView? {
        return requireView().findViewById(R.id.postCommentCount)
    }

    /**
     * Always true, so the base class treats this item type as having comments.
     */
    override fun getIsSupportingComments(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The same transition resource is used for both entering and returning.
        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        sharedElementReturnTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)

        // Paired with startPostponedEnterTransition in onViewCreated, once the views hold their
        // data.
        postponeEnterTransition()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feed_item_emotion_tag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // context!! throws if the fragment is not attached at this point.
        loadingProgressDialog = LoaderDialog(context!!)

        initializeListeners()
        initializeViewsAndData()

        startPostponedEnterTransition()
    }

    /**
     * Public, so it can be called again to refresh the views. Each call reloads the images and
     * replaces the child fragment.
     */
    fun initializeViewsAndData() {
        initialExtraDataContent()

        // Cover grid
        requireView().findViewById<ConstraintLayout>(R.id.coverGrid).apply {
            transitionName = sharedTransitions[keyTransitionCoverGrid]
        }

        // User data
        requireView().findViewById<ConstraintLayout>(R.id.userData).apply {
            transitionName = sharedTransitions[keyTransitionDataContainer]
        }

        // Actions container
        requireView().findViewById<ConstraintLayout>(R.id.postActionsContainer).apply {
            // The literal key must match the one used in initializeFromArguments and
            // getInitializationUrl, because no constant exists for it.
            transitionName = sharedTransitions["keyTransitionActionContainer"]
        }

        // Cleared first, and only refilled below when generatedData is a TrackEmotion.
        requireView().findViewById<TextView>(R.id.userMeta).text = ""
        // The avatar is never disk-cached, so it is fetched again each time. It is circle-cropped,
        // with a placeholder shown until it loads.
        GlideApp.with(context!!)
                .load(data.user?.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(requireView().findViewById(R.id.avatarImage))

        // Official is checked first, so a user flagged both official and top gets the official
        // badge. A user with neither flag has the badge hidden.
        if (data.user?.isOfficial == true) {

            requireView().findViewById<ImageView>(R.id.userBadge).apply {
                setImageResource(R.drawable.user_badge_official_small)
            }

        } else if (data.user?.isTopUser == true) {

            requireView().findViewById<ImageView>(R.id.userBadge).apply {
                setImageResource(R.drawable.user_badge_top_small)
            }

        } else {

            requireView().findViewById<ImageView>(R.id.userBadge).apply {
                isVisible = false
            }

        }

        // Hide follow button for self
        requireView().findViewById<TextView>(R.id.followUserButton).apply {
            // The follow button is hidden on the viewer's own posts.
            if (data.userId != AppManager.instance.currentUserId) {
                isVisible = true
            } else {
                isVisible = false
            }
        }

        // The selected state and the label both come from isFollowed, and a null value counts as
        // not followed.
        requireView().findViewById<TextView>(R.id.followUserButton).isSelected = data.user?.isFollowed
                ?: false
        requireView().findViewById<TextView>(R.id.followUserButton).text = if (data.user?.isFollowed == true) {
            context!!.getString(R.string.unfollow)
        } else {
            context!!.getString(R.string.follow)
        }

        (data.generatedData as TrackEmotion?)?.let { feedEmotionTag ->

            val emotionType = TrackEmotionType.from(feedEmotionTag.emotionId)

            emotionType.getTitle(context!!).let { personalTagName ->

                val content = String.format(context!!.getString(R.string.feed_emotion_user_meta_tag), personalTagName)

                // The span colours the first occurrence of the title in the formatted text. For
                // example, with a format of "feels %s" and the title "Happy", the text is "feels
                // Happy" and the span covers 6 to 11.
                val tagColorSpan = SpannableString(content).apply {
                    setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.colorPrimary)),
                            content.indexOf(personalTagName),
                            content.indexOf(personalTagName) + personalTagName.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                requireView().findViewById<TextView>(R.id.userMeta).text = tagColorSpan
                requireView().findViewById<TextView>(R.id.username).text = String.format(getString(R.string.prefixed_username), data.user?.username
                        ?: "")

                // Builds a drawable name by appending "_red" to imageName and resolves it at run
                // time. A drawable with that exact name must exist, since getIdentifier returns 0
                // for an unknown name.
                val emotionImageName = String.format("%s_red", emotionType.imageName)
                requireView().findViewById<ImageView>(R.id.emotionImage)
                        .setImageDrawable(context!!.getDrawable(context!!.resources.getIdentifier(emotionImageName, "drawable", context!!.packageName)))

                // Album cover
                GlideApp.with(context!!)
                        .load(feedEmotionTag.track?.artworkUrl)
                        .placeholder(R.drawable.placeholder_large)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                        .into(requireView().findViewById(R.id.coverImage))

                requireView().findViewById<TextView>(R.id.trackName).text = feedEmotionTag.track?.name
                requireView().findViewById<TextView>(R.id.trackArtistName).text = feedEmotionTag.track?.artistName
            }

            // The play button is wired only when a track is present. Otherwise it keeps whatever
            // listener it had.
            feedEmotionTag.track?.let { track ->
                requireView().findViewById<TextView>(R.id.trackPlayButton).setOnClickListener(FeedEmotionTagItemViewFragmentInitializeViewsAndDataClosure1x1x1(track))
            }


        }
    }

    /**
     * Missing keys are stored as empty strings. Without arguments, sharedTransitions is not
     * touched here.
     */
    override fun initializeFromArguments() {
        super.initializeFromArguments()

        if (arguments != null) {

            sharedTransitions[keyTransitionCoverGrid] = arguments?.getString(keyTransitionCoverGrid)
                    ?: ""
            sharedTransitions[keyTransitionDataContainer] = arguments?.getString(keyTransitionDataContainer)
                    ?: ""
            sharedTransitions["keyTransitionActionContainer"] = arguments?.getString("keyTransitionActionContainer")
                    ?: ""

        }

    }

    /**
     * Routing factory for this screen, which turns URLs with the host below into fragments.
     */
    companion object Companion : RoutingScreenFactory {

        override var urlHost: String = "feedEmotionTagItemView"
        /**
         * The placeholders are filled in this order: preload screen, post, index (%d), comments
         * flag (%b), then the three transition names. getInitializationUrl passes its arguments in
         * the same order.
         */
        override var queryFormat: String? = "keyPreloadPreviousScreen=%s&keyItemPost=%s&keySelectedItemIndex=%d&keyStartWithComments=%b&keyTransitionCoverGrid=%s&keyTransitionDataContainer=%s&keyTransitionActionContainer=%s"
        override var screenClass: Class<*> = FeedEmotionTagItemViewFragment::class.java
        override var fragmentContainerId: Int? = null
        override var arguments: MutableList<Bundle>? = null

        const val keyTransitionCoverGrid = "keyTransitionCoverGrid"
        const val keyTransitionDataContainer = "keyTransitionDataContainer"

        /**
         * The post is serialized to JSON with the app's Gson setup and base64-URL-encoded, and so
         * is each transition name taken from the pair's first value. Absent entries become empty.
         * For example, index 3 with startWithComments false yields
         * "keySelectedItemIndex=3&keyStartWithComments=false". queryFormat!! throws if it has been
         * set to null.
         */
        fun getInitializationUrl(
                postItem: FeedPost,
                selectedItemIndex: Int,
                sharedElements: Map<String, Pair<String, View>>?,
                startWithComments: Boolean = false,
                preloadPrevious: String = ""
        ) = "${getUrlBase()}?" + String.format(queryFormat!!,
                preloadPrevious.toBase64UrlEncoded(),
                RESTManager.instance.generateGsonSerializers().toJson(postItem).toString().toBase64UrlEncoded(),
                selectedItemIndex,
                startWithComments,
                sharedElements?.get(keyTransitionCoverGrid)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get(keyTransitionDataContainer)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get("keyTransitionActionContainer")?.first?.toBase64UrlEncoded() ?: ""
        )

        /**
         * The argument bundle is attached as-is and may be null, in which case
         * initializeFromArguments skips the transition names.
         */
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            return FeedEmotionTagItemViewFragment().apply {
                this.arguments = argumentPath
            }
        }

    }
}
