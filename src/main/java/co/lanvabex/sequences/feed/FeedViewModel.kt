/*
 * Drives a paged feed of posts. prepareFeedPaging builds a LivePagedListBuilder over
 * FeedDataFactory, with a five-thread fetch executor and page sizes that depend on feedType: MAIN
 * loads 4 items first and then pages of 6, the other types 10 and 10. networkLoadingState follows
 * whichever data source the factory currently emits, and the refresh-completion observer is
 * attached to that source. Post changes (likes, data, type) edit items of the current PagedList
 * snapshot in place, then post the row index to updatedItemIndex. prepareFeedPaging must run
 * before any method that reads feedPostsLiveData.
 */
package co.lanvabex.sequences.feed

import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.models.DailyUserPost
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.global.NetworkLoadingState
import co.lanvabex.sequences.feed.view_models.FeedAroundMeViewModel
import co.lanvabex.sequences.feed.view_models.FeedChartViewModel
import co.lanvabex.sequences.feed.view_models.FeedDiscoverUsersViewModel
import co.lanvabex.sequences.feed.view_models.FeedFeelLikeViewModel
import co.lanvabex.sequences.feed.view_models.FeedPanelMusicContentViewModel
import co.lanvabex.sequences.feed.view_models.FeedPlaylistViewModel
import co.lanvabex.sequences.profile.user.UserPlaylistsViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * lifecycleOwner scopes the observers this class attaches, both the refresh-completion observer on
 * each data source's loading state and the feed list observers removed when paging is rebuilt.
 */
class FeedViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner) : ViewModel() {

    // Type of feed
    var feedType = FeedType.MAIN

    // Livedata objects
    // -- Feed (paged) post list
    lateinit var feedPostsLiveData: LiveData<PagedList<FeedPost>>
    // -- Feed network loading state
    lateinit var networkLoadingState: LiveData<NetworkLoadingState>
    // -- Feed is refreshing state
    val isRefreshingFeed: MutableLiveData<Boolean> = MutableLiveData()
    // -- Feed updated item index
    val updatedItemIndex = MutableLiveData<Int>()

    // RX Disposable
    internal val disposableSubscription = CompositeDisposable()

    // -- DataSource factory
    internal val dataFactory = FeedDataFactory()
    // -- DataLoading executor
    private val fetchExecutor: Executor = Executors.newFixedThreadPool(5)

    // View models
    lateinit var panelMusicContentViewModel: FeedPanelMusicContentViewModel
    /**
     * These child view models are lateinit and are not assigned anywhere in this class, so reading
     * one before it is set from outside throws UninitializedPropertyAccessException.
     */
    lateinit var feelLikeViewModel: FeedFeelLikeViewModel
    lateinit var aroundMeViewModel: FeedAroundMeViewModel
    lateinit var playlistViewModel: FeedPlaylistViewModel
    lateinit var chartViewModel: FeedChartViewModel
    lateinit var discoverUsersViewModel: FeedDiscoverUsersViewModel
    lateinit var userPlaylistsViewModel: UserPlaylistsViewModel

    /**
     * Ensures the socket listener is started at most once, until unregisterLiveViewer resets this
     * flag.
     */
    private var isViewerStreamListenerRegistered = false
    /**
     * Snapshot positions of rows whose generated data is a list of DailyUserPost.
     * registerLiveViewer keeps the entries unique, and unregisterLiveViewer empties the list.
     */
    internal var viewerEventStreamStoryItemIndexes: MutableList<Int> = mutableListOf()

    /**
     * Later calls only add their index. The listener walks this list on every event, so indexes
     * added after it starts are also covered.
     */
    internal fun registerLiveViewer(storiesFieldIdx: Int) {
        if(!viewerEventStreamStoryItemIndexes.contains(storiesFieldIdx)) viewerEventStreamStoryItemIndexes.add(storiesFieldIdx)
        if (!isViewerStreamListenerRegistered) {
            isViewerStreamListenerRegistered = true

            val watchIndexesStr = viewerEventStreamStoryItemIndexes.joinToString("")

            // Every event rewrites the live-session state of each watched row, then republishes
            // that row through postSetDataItem.
            LiveSessionSocketManager.instance.startEventStreamListener(LiveSessionSocketManager.LiveSessionHookType.VIEWER, null) { eventType, session ->
                viewerEventStreamStoryItemIndexes.forEach {
                    // With placeholders enabled, the snapshot holds null for positions not yet
                    // loaded, so such rows are skipped here.
                    val feedPost = feedPostsLiveData.value?.snapshot()?.get(it)
                    if(feedPost != null) {
                        // The cast is unchecked, so it assumes the row's generated data really
                        // holds DailyUserPost items.
                        val generatedData = (feedPost.generatedData as List<DailyUserPost>?)
                        generatedData?.forEachIndexed { gdIdx, gdVal ->
                            if(gdVal.userId == session.userId || (gdVal.liveSession != null && gdVal.liveSession!!.id == session.sessionDocumentId)) {
                                // A STOP event removes the session. Any other event type stores
                                // the incoming session object.
                                gdVal.liveSession = if(eventType === LiveSessionSocketManager.LiveSessionEventType.STOP) null else session
                            }
                        }
                        // The same list is written back as the row's visible data, so the patched
                        // entries are what the UI shows.
                        feedPost.data = generatedData
                    }
                    // This runs even when feedPost is null. postSetDataItem then finds no item at
                    // that position and does nothing.
                    postSetDataItem(it, feedPost?.data)
                }
            }
        }
    }

    /**
     * The callback runs only after the socket manager finishes stopping, or at once if no listener
     * was running.
     */
    private fun unregisterLiveViewer(callback: (() -> Unit)? = null) {
        if (isViewerStreamListenerRegistered) {
            isViewerStreamListenerRegistered = false
            // Clearing the indexes means stories must call registerLiveViewer again after a
            // refresh.
            viewerEventStreamStoryItemIndexes.clear()

            LiveSessionSocketManager.instance.stopEventStreamListener(LiveSessionSocketManager.LiveSessionHookType.VIEWER, onCompletion = callback)
        } else callback?.invoke() // nothing to stop: go on at once (a refresh or retry must not wait for a listener)
    }

    /**
     * Disposing the subscriptions drops pending like requests, so their handlers do not touch
     * items after the view model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        unregisterLiveViewer()
        disposableSubscription.dispose()
    }

    // -- Refresh completion
    private val refreshCompletionObserver: Observer<NetworkLoadingState> = FeedViewModelRefreshCompletionObserverClosure(this)

    /**
     * Func postSetDataItem
     * @param int position
     * @param Any item
     */
    fun postSetDataItem(position: Int, item: Any?) {
        // Negative positions are ignored, and so are rows without an id.
        if(position < 0) return
        (feedPostsLiveData.value?.snapshot()?.get(position))?.run {
            if(!id.isNullOrEmpty()) {
                data = item
                updatedItemIndex.postValue(position)
            }
        }
    }

    /**
     * Func postSetLiked
     * @param FeedPost post
     * @param Boolean liked
     * @param callback
     */
    fun postSetLiked(post: FeedPost, liked: Boolean, callback: (() -> Unit)? = null) {
        // A post without an id sends no request, and the callback is not invoked.
        if(!post.id.isNullOrEmpty()) {
            disposableSubscription.add(RESTManager.instance.postSetLiked(post.id, liked).subscribeBy(
                onError = FeedViewModelPostSetLikedClosure(callback),
                onNext = FeedViewModelPostSetLikedClosure2(post, liked, callback)
            ))
        }
    }

    /**
     * Func postUpdateType
     * @return Unit
     */
    fun postUpdateType(position: Int, type: FeedPostDataType, item: Any?) {
        // Like postSetDataItem, but this also changes how the row is rendered by storing the
        // type's keyName.
        if(position < 0) return
        (feedPostsLiveData.value?.snapshot()?.get(position))?.run {
            if(!id.isNullOrEmpty()) {
                this.type = type.keyName
                this.data = item

                updatedItemIndex.postValue(position)
            }
        }
    }

    /**
     * Func prepareFeedPaging
     * @return Unit
     */
    fun prepareFeedPaging() {
        // Bind factory to livedata loading state object
        networkLoadingState = Transformations.switchMap(dataFactory.dataSourceLiveData) { v ->
            // Unregister the completion observer
            networkLoadingState.removeObserver(refreshCompletionObserver)
            // Register the completion observer (listener)
            v.dataLoadingState.observe(lifecycleOwner, refreshCompletionObserver)

            // Return the new switched data
            return@switchMap(v.dataLoadingState)
        }

        // Set load configuration paging
        val config: PagedList.Config = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setInitialLoadSizeHint(if(feedType == FeedType.MAIN) 4 else 10)
            .setPageSize(if(feedType == FeedType.MAIN) 6 else 10)
            .build()

        // Unregister feed posts data observer
        if(::feedPostsLiveData.isInitialized) feedPostsLiveData.removeObservers(lifecycleOwner)

        // Pass the feed type to the data factory
        dataFactory.feedType = feedType

        // Bind factory to livedata list i.e support paging feed
        feedPostsLiveData = LivePagedListBuilder(dataFactory, config).apply {
            // Bind executor
            setFetchExecutor(fetchExecutor)
        }.build()
    }

    /**
     * Func refreshFeed
     * @return Unit
     */
    fun refreshFeed() {
        // The refreshing flag is raised first. The actual refresh runs in the closure only once
        // the live-viewer listener has stopped.
        isRefreshingFeed.postValue(true)
        unregisterLiveViewer(FeedViewModelRefreshFeedClosure(this))
    }

    /**
     * Func postSetLiked
     * @return Unit
     */
    fun postSetLiked(position: Int, liked: Boolean) {
        // Returns quietly when no page list has been loaded yet.
        val posts = feedPostsLiveData.value?.snapshot() ?: return
        if(position < 0) return
        val post = posts[position]
        if(!post.id.isNullOrEmpty()) {
            // On success the row is updated locally: countLikes 10 with liked = true becomes 11,
            // and liked = false makes it 9.
            disposableSubscription.add(RESTManager.instance.postSetLiked(post.id, liked).subscribeBy(
                onError = FeedViewModelPostSetLikedClosure3,
                onNext = {
                    post.isLiked = liked
                    post.countLikes += if(liked) 1 else -1

                    updatedItemIndex.postValue(position)
                }
            ))
        }
    }

    /**
     * Enum class FeedType
     */
    enum class FeedType {
        /**
         * MAIN uses smaller first loads and pages than the profile types; see prepareFeedPaging.
         */
        MAIN,
        PROFILE_POSTS,
        PROFILE_LIKES;

        /**
         * Enum constants are single shared instances, so this userId is shared by every holder of
         * the same constant. After PROFILE_POSTS.withUserId("a") and then withUserId("b"), both
         * holders see "b".
         */
        var userId: String? = null

        /**
         * Returns the same constant, so it can be assigned to feedType in a single expression.
         */
        fun withUserId(userId: String): FeedType {
            this.userId = userId
            return this
        }
    }

}
