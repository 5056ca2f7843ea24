/*
 * Drives the detail screen for a single feed post. Subclasses return their child views from open
 * getters that default to null, and this class wires only the views they return. Arguments are
 * read in initializeFromArguments, then onViewCreated gets the shared FeedViewModel, sets up
 * pull-to-dismiss, the action counts, the click handlers and an observer that reloads the post
 * when the view model reports its index as updated. The post in data and its dataIndex are shared
 * state: the observer replaces data, the comment and share actions read its id, and onDestroy
 * sends it back through resultDelegate. Comment panel state lives in the BottomMessagesViewManager
 * singleton and is set or cleared by the lifecycle hooks.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.extensions.abbreviated
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.global.views.particle_system.ParticleSystem
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.feed.FeedViewModel
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup
import co.lanvabex.sequences.global.messages.BottomMessagesViewManager

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("unused", "MemberVisibilityCanBePrivate")
abstract class BaseFeedItemViewFragment: RoutingFragment() {
    /**
     * Bundle keys that initializeFromArguments reads; keyItemPost is also the key of the result
     * bundle built in onDestroy.
     */
    companion object {
        const val keySelectedItemIndex = "keySelectedItemIndex"
        const val keyPreloadPreviousScreen = "keyPreloadPreviousScreen"
        const val keyStartWithComments = "keyStartWithComments"
        const val keyTransitionActionContainer = "keyTransitionActionContainer"
        const val keyItemPost = "keyItemPost"
    }
    /**
     * Assigned in onViewCreated, so anything that reads it, such as the update observer, must run
     * after that point.
     */
    internal lateinit var viewModel: FeedViewModel
    protected lateinit var displayMetrics: DisplayMetrics
    internal lateinit var loadingProgressDialog: LoaderDialog

    /**
     * When not null or empty, the view model is taken from that screen's sub-fragment instead of
     * the activity, so this screen shares that screen's instance.
     */
    private var preloadViewFromScreen: String? = null

    /**
     * LinkedHashMap keeps its entries in insertion order.
     */
    protected val sharedTransitions: MutableMap<String, String> = LinkedHashMap()

    //data
    internal var dataIndex: Int? = null
    /**
     * Set only from the keyItemPost argument or by the update observer; reading it before either
     * has happened throws, and onViewCreated reads it.
     */
    internal lateinit var data: FeedPost
    internal var startWithComments: Boolean = false

    /**
     * A count of zero shows an empty label, so only the icon appears; any other count goes through
     * the abbreviated extension. Called from onViewCreated and again whenever the observer reloads
     * the post.
     */
    internal fun initializeActionViews() {
        getLikeUnlikeButton()?.isSelected = data.isLiked
        getLikeCountText()?.text = if (data.countLikes == 0L) "" else data.countLikes.abbreviated()
        getCommentCountText()?.text = if (data.countComments == 0L) "" else data.countComments.abbreviated()
        getShareCountText()?.text = if (data.countShares == 0L) "" else data.countShares.abbreviated()
    }

    /**
     * While a drag is in progress the previous fragment is made visible so it shows through; it is
     * hidden again when the drag ends, and a finished dismiss routes back.
     */
    private fun initializePullToDismiss() {
        getPullToDismiss()?.delegate = object: PullToDismissViewGroup.PullToDismissViewGroupDelegate {
            override fun onDismissed() {
                AppRoutingManager.instance.backPressed()
            }
            override fun onDragStarted() {
                AppRoutingManager.instance.setPreviousFragmentVisibility(true)
            }
            override fun onDragChanged(percentage: Float) {
                // Both values scale linearly with the drag: at percentage 0.5 and density 2 the
                // radius is 30 * 2 * 0.5 = 30 px and the close button alpha is 0.5.
                getCardContainer()?.radius = 30 * displayMetrics.density * percentage
                getItemCloseButton()?.alpha = 1 - percentage
            }
            override fun onDragEnded() {
                AppRoutingManager.instance.setPreviousFragmentVisibility(false)
            }
            override fun shouldPreventPullToDismiss() = this@BaseFeedItemViewFragment.shouldPreventPullToDismiss()
        }
    }
    /**
     * Holds the like-button click subscription.
     */
    internal val disposableSubscription = CompositeDisposable()
    private fun initializeActionListeners() {
        // If there is no like button the chain is null, and Disposables.empty() is added instead
        // so the composite still receives a value. switchMap turns each click into the inner
        // stream built below, whose item goes to the onNext closure.
        disposableSubscription += getLikeUnlikeButton()?.clicks()
            ?.switchMap { _ ->
                getLikeUnlikeButton()?.let { likeButton ->

                    likeButton.isEnabled = false
                    // The button is disabled before the closure is launched on the main dispatcher
                    // with it.
                    GlobalScope.launch(Dispatchers.Main, block = BaseFeedItemViewFragmentInitializeActionListenersClosure1x1x1(likeButton))

                    // Selection is flipped locally; only a change to selected vibrates and starts
                    // particles.
                    val selected = likeButton.isSelected.not()
                    likeButton.isSelected = selected
                    if (likeButton.isSelected) {
                        Utilities.tapVibrate(likeButton.context)

                        getParticleContainer()?.run {

                            val particleSystem = ParticleSystem.bubblingSystem(
                                likeButton.context,
                                BitmapFactory.decodeResource(
                                    likeButton.context.resources,
                                    R.drawable.post_meta_liked
                                )
                            )
                            // The button's bounds are mapped into the fragment root view's
                            // coordinates, while the particle view fills the particle container,
                            // so the two are taken to share an origin.
                            val origin = Rect().also { rect ->
                                likeButton.getDrawingRect(rect)
                                (view as ViewGroup).offsetDescendantRectToMyCoords(likeButton, rect)
                            }
                            particleSystem.originWidth = 1F
                            particleSystem.originHeight = 1F
                            // Centres one particle on the button, for example origin.left 100,
                            // button width 48 and particleWidth 20 give 100 + 24 - 10 = 114.
                            particleSystem.originX =
                                origin.left + likeButton.width / 2F + -(particleSystem.particleWidth) / 2F
                            particleSystem.originY =
                                origin.top + likeButton.height / 2F + -(particleSystem.particleHeight) / 2F

                            // MATCH_CONSTRAINT with all four edges tied to the parent makes the
                            // particle view fill the container.
                            val layoutParams = ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                            ).apply {
                                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            }
                            addView(particleSystem, layoutParams)
                            // The listener is attached before run so it is in place when the
                            // animation starts.
                            particleSystem.listener = BaseFeedItemViewFragmentInitializeActionListenersClosure1x1x2()
                            particleSystem.run()
                        }
                    }
                }

                // Emits the button if it is still there; otherwise the stream completes empty and
                // onNext is not called.
                getLikeUnlikeButton()?.let { Observable.just(it) }
                    ?: Observable.empty<ImageView>()

            }
            ?.subscribeBy(
                onError = BaseFeedItemViewFragmentInitializeActionListenersClosure2,
                onNext = BaseFeedItemViewFragmentInitializeActionListenersClosure3(this)
            )
            ?: Disposables.empty()

        // Points the comment panel at this post's id and expands it.
        getCommentButton()?.setOnClickListener {
            BottomMessagesViewManager.instance.setCommentType(
                BottomMessagesViewManager.PostCommentType.POST,
                data.id
            )
            BottomMessagesViewManager.instance.setCommentsExpanded(true)
        }

        getItemCloseButton()?.setOnClickListener(BaseFeedItemViewFragmentInitializeActionListenersClosure5)

        getScrollContainer()?.setOnScrollChangeListener(BaseFeedItemViewFragmentInitializeActionListenersClosure6(this))

        // Scrolls the container smoothly back to its top.
        getItemToTopButton()?.setOnClickListener {
            getScrollContainer()?.smoothScrollTo(0, 0)
        }
    }

    private fun initializeViewBindings() {
        // The observer is registered only when the index is neither null nor -1.
        if((dataIndex ?: -1) != -1)
            // Observed with the fragment itself as lifecycle owner, not viewLifecycleOwner.
            viewModel.updatedItemIndex.observe(this, Observer {
                if(it == dataIndex) {
                    // If the list or the item is absent, data keeps its old value, but the action
                    // views are refreshed either way.
                    viewModel.feedPostsLiveData.value?.snapshot()?.get(dataIndex ?: 0)?.also {
                        data = it
                    }
                    initializeActionViews()
                }
            })
    }

    //child views
    internal open fun getLikeUnlikeButton(): ImageView? = null
    /**
     * Each getter defaults to null, so every wiring step above is skipped for the views a subclass
     * does not supply.
     */
    protected open fun getLikeCountText(): TextView? = null
    protected open fun getShareCountText(): TextView? = null
    protected open fun getCommentCountText(): TextView? = null
    protected open fun getParticleContainer(): ConstraintLayout? = null
    protected open fun getShareButton(): ImageView? = null
    internal open fun getActionButton(): View? = null
    protected open fun getPullToDismiss(): PullToDismissViewGroup? = null
    protected open fun getCardContainer(): CardView? = null
    internal open fun getItemToTopButton(): View? = null
    protected open fun getCommentButton(): ImageView? = null
    protected open fun getItemCloseButton(): View? = null
    protected open fun getScrollContainer(): CancellableNestedScrollView? = null
    /**
     * With the default false, onViewCreated and onReturnedFromBackStack skip all comment panel
     * setup.
     */
    internal open fun getIsSupportingComments(): Boolean = false

    //child-enabled configuration
    protected open fun shouldAllowDataItemRefresh(): Boolean = true
    /**
     * Checked by the pull-to-dismiss delegate each time it asks.
     */
    protected open fun shouldPreventPullToDismiss(): Boolean = false

    override fun initializeFromArguments() {
        // Bundle.getInt returns 0 for a missing key, so dataIndex is null only when there are no
        // arguments.
        dataIndex = arguments?.getInt(keySelectedItemIndex)
        preloadViewFromScreen = arguments?.getString(keyPreloadPreviousScreen)
        // Parsed as JSON with the app's Gson setup; if the key is absent, data stays
        // uninitialized.
        arguments?.getString(keyItemPost)?.also { data = RESTManager.instance.generateGsonDeserializers().fromJson(it, FeedPost::class.java) }
        startWithComments = arguments?.getBoolean(keyStartWithComments) ?: false
    }

    /**
     * Hides the comment panel when another screen is pushed over this one.
     */
    override fun onAddedToBackStack() {
        super.onAddedToBackStack()
        BottomMessagesViewManager.instance.setCommentsVisible(false, true)
    }

    /**
     * Clears the comment panel. Then, if refresh is allowed and an index is known, it publishes
     * the index so observers of updatedItemIndex reload that post, and passes the post back
     * serialized to JSON and Base64 URL encoded under keyItemPost.
     */
    override fun onDestroy() {
        super.onDestroy()
        BottomMessagesViewManager.instance.setCommentType(BottomMessagesViewManager.PostCommentType.NONE)
        BottomMessagesViewManager.instance.setCommentsVisible(false)
        if(shouldAllowDataItemRefresh())
            dataIndex?.also {
                viewModel.updatedItemIndex.value = it
                val originalArgument = RESTManager.instance.generateGsonDeserializers().toJson(data).toString()
                Bundle().apply {
                    putString(keyItemPost, originalArgument.toBase64UrlEncoded())
                }.run {
                    resultDelegate?.invoke(this)
                }
            }
    }

    /**
     * Points the comment panel back at this post and shows it again when the screen returns to the
     * top.
     */
    override fun onReturnedFromBackStack() {
        super.onReturnedFromBackStack()
        if (getIsSupportingComments()) {
            BottomMessagesViewManager.instance.setCommentType(
                BottomMessagesViewManager.PostCommentType.POST,
                data.id
            )
            BottomMessagesViewManager.instance.setCommentsVisible(true, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingProgressDialog = LoaderDialog(view.context)
        // A null or empty preloadViewFromScreen scopes the view model to the activity. Otherwise
        // it is scoped to the previous screen's sub-fragment, so both screens see the same posts
        // and updates.
        viewModel = if(preloadViewFromScreen.isNullOrEmpty())
            ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)).get(FeedViewModel::class.java)
        else ViewModelProviders.of(AppRoutingManager.instance.getSubFragmentFromPreviousScreen(preloadViewFromScreen!!) as Fragment, ContextLifecycleViewModelFactory(context!!, viewLifecycleOwner)).get(FeedViewModel::class.java)
        displayMetrics = view.context.resources.displayMetrics

        // Needs data already set from the arguments, since it reads data.id.
        if(getIsSupportingComments()) {
            BottomMessagesViewManager.instance.setCommentType(
                BottomMessagesViewManager.PostCommentType.POST,
                data.id
            )
            GlobalScope.launch(Dispatchers.Main, block = BaseFeedItemViewFragmentOnViewCreatedClosure(this))
        }

        // Runs after viewModel and displayMetrics are assigned, because the drag callback, the
        // padding below and the update observer use them.
        initializePullToDismiss()
        initializeActionViews()
        initializeActionListeners()
        initializeViewBindings()

        // Bottom padding keeps content clear of the overlay. With comments and a 150 px peek
        // height at density 2 it is 150 + 144 = 294 px, and the to-top margin is 150 + 16 = 166
        // px. Without comments it is 128 px and 16 px.
        getScrollContainer()?.apply {
            if(getIsSupportingComments()) {
                setPadding(
                    0,
                    0,
                    0,
                    (BottomMessagesViewManager.instance.getPeekHeight() + 72 * displayMetrics.density).toInt()
                )

                getItemToTopButton()?.apply {
                    // The cast assumes the to-top button sits directly in a ConstraintLayout.
                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        bottomMargin = (BottomMessagesViewManager.instance.getPeekHeight() + 8 * displayMetrics.density).toInt()
                    }
                }
            } else {

                setPadding(
                    0,
                    0,
                    0,
                    (64 * displayMetrics.density).toInt()
                )

                getItemToTopButton()?.apply {
                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        bottomMargin = (8 * displayMetrics.density).toInt()
                    }
                }
            }
            // Lets content scroll into the padded area instead of being clipped at it.
            clipToPadding = false
        }
    }

    /**
     * Adds the share action only when the post has an id; the action closure receives the id, this
     * fragment and the sheet.
     */
    fun setDefaultBottomSheetShareActions(bottomSheet: BottomOptionSheet){
        data.id?.also { postId ->
            getString(R.string.feed_item_share_option_share).also { title ->
                bottomSheet.addAction(
                    title,
                    R.drawable.icon_option_share,
                    BaseFeedItemViewFragmentSetDefaultBottomSheetShareActionsInlinedLetLambda1(postId, this, bottomSheet)
                )
            }
        }
    }
}
