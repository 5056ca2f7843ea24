/*
 * Shows a mosaic grid of one user's daily story posts for a feed item. The companion builds the
 * routing URL that carries this screen's arguments, and initializeFromArguments reads the daily
 * story and its index back out of them. onViewCreated then creates the stories view model, the
 * adapter and the mosaic layout manager, and sends each storyPosts update to the adapter. It also
 * starts a delayed story load and clears the item's story count in the feed data. onViewCreated
 * reads storyDailyItem.user, so storyDailyItem must be set before the view is created.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import co.lanvabex.R
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.global.views.recyclerview_mosaic_layout.MosaicGridLayoutManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.models.DailyUserPost
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup
import co.lanvabex.sequences.feed.view_models.FeedStoriesViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedStoriesItemGridFragment
    : BaseFeedItemViewFragment() {

    //region Class extras
    companion object : RoutingScreenFactory {
        override var screenClass: Class<*> = FeedStoriesItemGridFragment::class.java
        override var urlHost: String = "feedStoriesItemGrid"
        /**
         * getInitializationUrl fills these placeholders in this order: preload flag, post JSON,
         * selected item index, daily story JSON, daily story index. The two %d slots take Ints.
         */
        override var queryFormat: String? = "keyPreloadPreviousScreen=%s&keyItemPost=%s&keySelectedItemIndex=%d&keyItemDailyStory=%s&keyItemDailyStoryIndex=%d"
        override var fragmentContainerId: Int? = null
        override var arguments: MutableList<Bundle>? = null

        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            return FeedStoriesItemGridFragment().apply { this.arguments = argumentPath }
        }

        /**
         * Both models go through the REST Gson serializer to JSON. Each string argument is then
         * Base64-URL-encoded so it can sit in the query. The two indices are written as plain
         * numbers.
         */
        fun getInitializationUrl(storyItem: DailyUserPost, storyItemIndex: Int, postItem: FeedPost, selectedItemIndex: Int, preloadPrevious: String = ""): String {
            val gsonSerializer = RESTManager.instance.generateGsonSerializers()
            val encodedPostItem = gsonSerializer.toJson(postItem).toString()
            val encodeStoryItem = gsonSerializer.toJson(storyItem).toString()

            return "${getUrlBase()}?${queryFormat!!.format(preloadPrevious.toBase64UrlEncoded(), encodedPostItem.toBase64UrlEncoded(), selectedItemIndex, encodeStoryItem.toBase64UrlEncoded(),storyItemIndex)}"
        }

        /**
         * These match the query names in queryFormat. initializeFromArguments uses them to read
         * the daily story and its index back.
         */
        const val keyItemDailyStory = "keyItemDailyStory"
        const val keyItemDailyStoryIndex = "keyItemDailyStoryIndex"
    }
    //endregion

    //region UI elements
    override fun getPullToDismiss(): PullToDismissViewGroup? =
        null

    override fun getScrollContainer(): CancellableNestedScrollView =
        requireView().findViewById(R.id.itemScrollLayout)

    override fun getCardContainer(): CardView? =
        null

    override fun getItemToTopButton(): View =
        requireView().findViewById(R.id.itemToTopButton)

    //endregion

    //region View
    internal lateinit var storyDailyItem: DailyUserPost
    // This is an index into the feed item's generated list of DailyUserPost entries. onViewCreated
    // clears the story count at this position.
    private var storyDailyItemIndex: Int = 0

    internal lateinit var gridAdapter: FeedStoriesItemGridAdapter
    private lateinit var gridMosaicLayoutManager: MosaicGridLayoutManager
    internal lateinit var storiesViewModel: FeedStoriesViewModel

    private fun initializeListeners() {
        // Each emission replaces the adapter's whole data set.
        storiesViewModel.storyPosts.observe(this, androidx.lifecycle.Observer {
            gridAdapter.setData(it)
        })
    }

    // The item-selected closures reach this fragment through the handler's fragment property.
    private val delegateHandler: FeedStoriesItemGridAdapter.StoriesGridItemDelegate = FeedStoriesItemGridFragmentDelegateHandlerClosure(this)

    override fun initializeFromArguments() {
        super.initializeFromArguments()

        if (arguments != null) {
            // getInt gives 0 when the key is missing, so the index falls back to the first entry.
            storyDailyItemIndex = arguments?.getInt(keyItemDailyStoryIndex) ?: 0
            (arguments?.getString(keyItemDailyStory))?.let {
                // The daily story JSON is decoded with the REST Gson deserializers.
                storyDailyItem = RESTManager.instance.generateGsonDeserializers().fromJson(it, DailyUserPost::class.java)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_feed_item_stories_grid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment. The factory gets the context and the view's
        // lifecycle owner.
        storiesViewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(context!!, this.viewLifecycleOwner)).get(FeedStoriesViewModel::class.java)

        // This requires storyDailyItem to be initialized and its user to be non-null.
        gridAdapter = FeedStoriesItemGridAdapter(view.context, this.viewLifecycleOwner, storyDailyItem.user!!, delegateHandler)
        gridAdapter.setHasStableIds(true)

        gridMosaicLayoutManager = MosaicGridLayoutManager(view.context)
        // The adapter is registered as the mosaic layout manager's listener.
        gridMosaicLayoutManager.setListener(gridAdapter)

        requireView().findViewById<RecyclerView>(R.id.dailyStoriesGridRecycler).layoutManager = gridMosaicLayoutManager
        requireView().findViewById<RecyclerView>(R.id.dailyStoriesGridRecycler).adapter = gridAdapter
        // With nested scrolling off, the recycler does not take part in nested scrolling.
        requireView().findViewById<RecyclerView>(R.id.dailyStoriesGridRecycler).isNestedScrollingEnabled = false
        (requireView().findViewById<RecyclerView>(R.id.dailyStoriesGridRecycler).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // The observer calls gridAdapter.setData, so it is registered only after the adapter
        // exists.
        initializeListeners()

        // Load the stories
        if (::storyDailyItem.isInitialized) {
            GlobalScope.launch(Dispatchers.Main) {
                // The load starts 500 ms after view creation, on the main dispatcher. Because it
                // runs in GlobalScope, it is not cancelled when the view is destroyed.
                delay(500L)
                storiesViewModel.loadDailyStoriesForUser(storyDailyItem.userId)
            }
        }

        // Reset the story count of this item in the feed data
        (data.generatedData as List<DailyUserPost>?)?.let {
            // Example: with storyDailyItemIndex 2, the third entry's stories becomes 0. The list
            // is then stored back in data.data and posted to the feed view model at dataIndex, or
            // at -1 when dataIndex is null. Nothing happens when generatedData is null.
            it[storyDailyItemIndex].stories = 0
            data.data = it
            viewModel.postSetDataItem(position = dataIndex ?: -1, item = it)
        }
    }
    //endregion
}
