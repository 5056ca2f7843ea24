/*
 * Shows the feed screen and is opened through routing under the "feed" host. onCreateView fetches
 * an activity-scoped FeedViewModel, attaches its child view models and inflates the layout.
 * onViewCreated then builds the adapter and RecyclerView. Feed observers are wired only once
 * AppManager reports that feed generation has completed. onDestroyView unregisters the feed-post
 * observers, tears down the adapter and disposes the shared CompositeDisposable, so onCreateView
 * must have set viewModel before the adapter is built.
 */
package co.lanvabex.sequences.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.kobakei.ratethisapp.RateThisApp

import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.extensions.abbreviated
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.sequences.feed.helper_views.FeedLayoutManagerWrapper
import co.lanvabex.sequences.feed.view_models.FeedAroundMeViewModel
import co.lanvabex.sequences.feed.view_models.FeedChartViewModel
import co.lanvabex.sequences.feed.view_models.FeedDiscoverUsersViewModel
import co.lanvabex.sequences.feed.view_models.FeedFeelLikeViewModel
import co.lanvabex.sequences.feed.view_models.FeedPanelMusicContentViewModel
import co.lanvabex.sequences.feed.view_models.FeedPlaylistViewModel
import co.lanvabex.sequences.profile.user.UserPlaylistsViewModel

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FeedFragment : RoutingFragment() {
    /**
     * The routing layer uses this factory to build the screen. createInstance returns a fresh
     * fragment whose own Fragment arguments bundle is set to argumentPath, because inside apply
     * the fragment is the closest receiver.
     */
    companion object : RoutingScreenFactory {
        override var screenClass: Class<*> = FeedFragment::class.java
        override var urlHost: String = "feed"
        override var arguments: MutableList<Bundle>? = null
        override var queryFormat: String? = null
        override var fragmentContainerId: Int? = null

        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            return FeedFragment().apply { arguments = argumentPath }
        }

        /**
         * Delegates to getUrlBase with no query appended, since queryFormat is null.
         */
        fun getInitializationUrl(): String {
            return this.getUrlBase()
        }
    }

    // Fragment's views and other properties
    internal lateinit var viewModel: FeedViewModel
    internal lateinit var feedAdapter: FeedAdapter
    /**
     * Reading an unset lateinit throws UninitializedPropertyAccessException, so callers can check
     * with this before touching feedAdapter.
     */
    internal fun isFeedAdapterInitialized(): Boolean = this::feedAdapter.isInitialized
    internal lateinit var loadingProgressDialog: LoaderDialog
    /**
     * Created once per fragment instance and disposed in onDestroyView; with RxJava, anything
     * added to a CompositeDisposable after dispose is disposed immediately.
     */
    val disposableSubscription = CompositeDisposable()

    // Initializing from Arguments
    override fun initializeFromArguments() { }

    // Helper Class Handlers
    private val delegateHandler: FeedAdapter.FeedItemDelegate = FeedFragmentDelegateHandlerClosure(
        this
    )

    // Binding Cleaners
    private fun clearBindings() {
        disposableSubscription.dispose()
    }

    /**
     * Callers must run this only after feedAdapter exists, since every observer here writes to it.
     */
    private fun initializeFeed() {
        // Update updatedItemIndex
        viewModel.updatedItemIndex.observe(this.viewLifecycleOwner, Observer { itemIndex ->
            if (itemIndex != null) feedAdapter.notifyItemChanged(itemIndex)
            else feedAdapter.notifyDataSetChanged()
        })

        // Feed Posts Observables
        viewModel.feedPostsLiveData.observe(this.viewLifecycleOwner, Observer { posts -> run {
            feedAdapter.submitList(posts)
        }
        })

        // The current value is also pushed directly, so the adapter has the posts right away. The
        // main-thread block launches only when isRefreshingFeed is exactly false and the list is
        // non-empty; a null refresh state skips it.
        val feedPosts = viewModel.feedPostsLiveData.value
        if (feedPosts != null) {
            feedAdapter.submitList(feedPosts)

            if (viewModel.isRefreshingFeed.value == false) {
                if (feedPosts.isNotEmpty()) {
                    GlobalScope.launch(Dispatchers.Main, block = FeedFragmentInitializeFeedInlinedLetLambda1(
                        this
                    )
                    )
                }
            }
        }

        // Network loading state is observed against the view lifecycle, so it stops when the view
        // is destroyed.
        viewModel.networkLoadingState.observe(this.viewLifecycleOwner, FeedFragmentInitializeFeedClosure4(
            this
        )
        )

        // Network Loading Views
        requireView().findViewById<TextView>(R.id.retryLoadButton).setOnClickListener {
            // Retry hides the error container before asking the view model to refresh.
            val container = requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer)
            container.visibility = View.GONE

            viewModel.refreshFeed()

            // Setting isRefreshing in code does not fire the OnRefreshListener, so the spinner is
            // shown by hand and no second refresh starts.
            val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)
            refreshLayout.isRefreshing = true
        }
    }

    private fun initializeListeners() {
        // Alerts Count
        AppManager.instance.alertCount.observe(viewLifecycleOwner, Observer { count ->
            if (count <= 0) {
                requireView().findViewById<TextView>(R.id.alertCountContainer).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.alertCountContainer).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.alertCountContainer).text = count.abbreviated()
            }
        })

        // Refresh Layout
        requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).setOnRefreshListener {
            // Ignores the swipe if the view model is not yet set or a refresh is already running,
            // which avoids overlapping refreshFeed calls.
            if (!this::viewModel.isInitialized || viewModel.isRefreshingFeed.value == true) return@setOnRefreshListener
            viewModel.refreshFeed()
        }

        // Tab Navigation
        requireView().findViewById<ImageView>(R.id.tabItemProfile).setOnClickListener(
            FeedFragmentInitializeListenersClosure3
        )
        requireView().findViewById<ImageView>(R.id.tabItemSearch).setOnClickListener(
            FeedFragmentInitializeListenersClosure4
        )
    }
    /**
     * A false or null flag defers setup until the LiveData emits true. removeObservers then drops
     * every observer of that flag tied to viewLifecycleOwner, so initializeFeed runs at most once
     * per view.
     */
    private fun waitForFeedGeneration() {
        if (AppManager.instance.feedGenerationCompleted.value != true) {
            AppManager.instance.feedGenerationCompleted.observe(viewLifecycleOwner, Observer {
                if (it) {
                    this.initializeFeed()
                    AppManager.instance.feedGenerationCompleted.removeObservers(viewLifecycleOwner)
                }
            })
        } else {
            this.initializeFeed()
        }
    }

    // Creating View & Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        // Scoped to the activity, so the same FeedViewModel survives view recreation.
        // prepareFeedPaging is still called on every onCreateView.
        viewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context = context!!, lifecycleOwner = this.viewLifecycleOwner)).get(FeedViewModel::class.java)
        viewModel.prepareFeedPaging()

        // Other View Models
        viewModel.aroundMeViewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context = context!!, lifecycleOwner = this.viewLifecycleOwner)
        ).get(FeedAroundMeViewModel::class.java)
        viewModel.playlistViewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context = context!!, lifecycleOwner = this.viewLifecycleOwner)
        ).get(FeedPlaylistViewModel::class.java)
        viewModel.chartViewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context = context!!, lifecycleOwner = this.viewLifecycleOwner)
        ).get(FeedChartViewModel::class.java)
        viewModel.discoverUsersViewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context = context!!, lifecycleOwner = this.viewLifecycleOwner)
        ).get(FeedDiscoverUsersViewModel::class.java)
        viewModel.feelLikeViewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context = context!!, lifecycleOwner = this.viewLifecycleOwner)
        ).get(FeedFeelLikeViewModel::class.java)
        viewModel.panelMusicContentViewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context = context!!, lifecycleOwner = this.viewLifecycleOwner)
        ).get(FeedPanelMusicContentViewModel::class.java)
        // Unlike the others, this one is scoped to the fragment itself and uses the fragment
        // rather than its view as lifecycle owner.
        viewModel.userPlaylistsViewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(context = context!!, lifecycleOwner = this)
        ).get(UserPlaylistsViewModel::class.java)

        return inflater.inflate(R.layout.fragment_feed, container, false)
    }
    /**
     * Feed-post observers are removed only while the view lifecycle is not yet DESTROYED. The
     * adapter and disposables are released before super.onDestroyView.
     */
    override fun onDestroyView() {
        if(this::viewModel.isInitialized) {
            if(this.viewLifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                viewModel.feedPostsLiveData.removeObservers(this.viewLifecycleOwner)
            }
        }

        feedAdapter.onDestroy()
        clearBindings()
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loading Progress Dialog
        loadingProgressDialog = LoaderDialog(context = view.context)

        // Initializing FeedAdapter & RecyclerView for Feed Items
        val layoutInflater = LayoutInflater.from(context!!)
        // The adapter is handed the view model and delegate, so viewModel must already be set by
        // onCreateView.
        feedAdapter = FeedAdapter(context!!, layoutInflater, viewModel, delegateHandler)
        // Stable ids must be set before the adapter is attached to the RecyclerView; RecyclerView
        // throws once the adapter has observers.
        feedAdapter.setHasStableIds(true)

        requireView().findViewById<RecyclerView>(R.id.feedRecycler).layoutManager = FeedLayoutManagerWrapper(context!!, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.feedRecycler).adapter = feedAdapter
        // Disable Recycler Item Change Animations
        (requireView().findViewById<RecyclerView>(R.id.feedRecycler).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Runs after the adapter is attached because initializeFeed submits lists straight to
        // feedAdapter.
        waitForFeedGeneration()

        // Feed Refresh Views
        requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).visibility = View.VISIBLE

        // App Rating Prompt
        RateThisApp.onCreate(activity)
        // RateThisApp's Config takes install days then launch count: 7 days installed and 15
        // launches. onCreate counts a launch each time a view is created here.
        RateThisApp.init(RateThisApp.Config(7, 15))
        RateThisApp.showRateDialogIfNeeded(activity)

        // Registered last, after the view and refresh layout are set up, because every listener
        // looks up views in the inflated layout.
        initializeListeners()
    }
}
