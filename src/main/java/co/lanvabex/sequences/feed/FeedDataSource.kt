/*
 * Loads feed posts into a Paging list keyed by Long page numbers, picking one REST call by feed
 * type: the main feed, a user's posts or a user's likes. loadInitial fetches the first page and
 * hands on next key 1. Paging then calls loadAfter with that key, which fetches the page and hands
 * on key + 1. Both methods post FIRSTLOAD or LOADING to dataLoadingState, then LOADED or FAILED.
 * For the main feed, empty or failed early pages are fetched again after two seconds on
 * GlobalScope.
 */
package co.lanvabex.sequences.feed

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import androidx.paging.PageKeyedDataSource.LoadCallback
import androidx.paging.PageKeyedDataSource.LoadInitialCallback
import androidx.paging.PageKeyedDataSource.LoadInitialParams
import androidx.paging.PageKeyedDataSource.LoadParams

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.global.NetworkLoadingState
import co.lanvabex.models.global.NetworkLoadingState.Status.FAILED
import co.lanvabex.sequences.feed.FeedViewModel.FeedType.MAIN
import co.lanvabex.sequences.feed.FeedViewModel.FeedType.PROFILE_LIKES
import co.lanvabex.sequences.feed.FeedViewModel.FeedType.PROFILE_POSTS

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedDataSource(private val feedType: FeedViewModel.FeedType, private val userId: String?) : PageKeyedDataSource<Long, FeedPost>() {
    /**
     * Every subscription made by the load methods is added here.
     */
    private val disposableSubscription = CompositeDisposable()
    /**
     * postValue can be called from any thread, so these updates work whichever thread runs the Rx
     * callbacks or the delayed retries.
     */
    val dataLoadingState = MutableLiveData<NetworkLoadingState>()

    /**
     * Left empty: loadInitial always passes null as the previous key, so Paging has no earlier
     * page to ask for.
     */
    override fun loadBefore(params: LoadParams<Long>, callback: LoadCallback<Long, FeedPost>) {

    }

    override fun loadAfter(params: LoadParams<Long>,
                           callback: LoadCallback<Long, FeedPost>) {
        // loadInitial hands out key 1, so pages reached by paging report LOADING. Only a key below
        // 1 reports FIRSTLOAD.
        if (params.key >= 1) {
            dataLoadingState.postValue(NetworkLoadingState.LOADING)
        } else {
            dataLoadingState.postValue(NetworkLoadingState.FIRSTLOAD)
        }

        when (feedType) {
            MAIN -> {

                // getFeedPage takes no key, so the same call serves every main-feed page. Here
                // params.key only counts pages and decides whether to retry.
                RESTManager.instance.getFeedPage().subscribeBy(onError = {
                    it.printStackTrace()
                    // Retry the first pages after a short delay
                    if (params.key < 2) {
                        // Keys 0 and 1 retry by calling loadAfter again with the same params and
                        // callback. This repeats every two seconds while the request keeps
                        // failing, and the callback is answered only when a retry succeeds.
                        GlobalScope.launch {
                            delay(2000)
                            loadAfter(params, callback)
                        }
                    } else {
                        // From key 2 up an error is not retried. The callback is never called, and
                        // only the failure is reported.
                        dataLoadingState.postValue(NetworkLoadingState(FAILED, (it.message ?: "Error loading feed data")))
                    }
                }, onNext = { feedPostOptional: Optional<List<FeedPost>> ->
                    if (feedPostOptional.value != null) {
                        // An empty page at key 0 or 1 is retried like an error. An empty page at
                        // key 2 or higher is passed to the callback as it is.
                        if (feedPostOptional.value!!.isEmpty() && params.key < 2) {
                            GlobalScope.launch {
                                delay(2000)
                                loadAfter(params, callback)
                            }
                        } else {
                            // The next key is one higher, e.g. page 1 hands on key 2.
                            callback.onResult(feedPostOptional.value!!, params.key + 1)
                            dataLoadingState.postValue(NetworkLoadingState.LOADED)
                        }
                    } else {
                        // An Optional without a value is reported as failed without a retry, and
                        // the callback is not called.
                        dataLoadingState.postValue(NetworkLoadingState(FAILED, ("Error loading feed data")))
                    }
                }).addTo(disposableSubscription)

            }

            PROFILE_POSTS -> {
                // A null userId is sent as an empty string, and params.key is sent as the page
                // number.
                RESTManager.instance.getUserPosts(userId ?: "", params.key).subscribeBy(onError = {
                    it.printStackTrace()
                    dataLoadingState.postValue(NetworkLoadingState(FAILED, (it.message ?: "Error loading feed data")))
                }, onNext = { feedPosts: List<FeedPost> ->
                    callback.onResult(feedPosts, params.key + 1)
                    dataLoadingState.postValue(NetworkLoadingState.LOADED)
                }).addTo(disposableSubscription)
            }

            PROFILE_LIKES -> {
                RESTManager.instance.getUserLikes(userId ?: "", params.key).subscribeBy(onError = {
                    it.printStackTrace()
                    dataLoadingState.postValue(NetworkLoadingState(FAILED, (it.message ?: "Error loading feed data")))
                }, onNext = { feedPosts: List<FeedPost> ->
                    callback.onResult(feedPosts, params.key + 1)
                    dataLoadingState.postValue(NetworkLoadingState.LOADED)
                }).addTo(disposableSubscription)
            }
        }

    }

    override fun loadInitial(params: LoadInitialParams<Long>,
                             callback: LoadInitialCallback<Long, FeedPost>) {
        dataLoadingState.postValue(NetworkLoadingState.FIRSTLOAD)
        when (feedType) {
            MAIN -> {
                RESTManager.instance.getFeedPage().subscribeBy(onError = {
                    it.printStackTrace()
                    dataLoadingState.postValue(NetworkLoadingState(FAILED, (it.message ?: "Error loading feed data")))
                }, onNext = { feedPostOptional: Optional<List<FeedPost>> ->
                    if (feedPostOptional.value != null) {
                        // Unlike loadAfter, this retry has no key limit: an empty first page is
                        // fetched again every two seconds until posts arrive. Errors are not
                        // retried here.
                        if (feedPostOptional.value!!.isEmpty()) {
                            // Empty first page: try again after a short delay
                            GlobalScope.launch {
                                delay(2000)
                                loadInitial(params, callback)
                            }

                        } else {
                            // A null previous key means Paging never calls loadBefore. Next key 1
                            // starts loadAfter.
                            callback.onResult(feedPostOptional.value!!, null, 1)
                            dataLoadingState.postValue(NetworkLoadingState.LOADED)
                        }
                    } else {
                        dataLoadingState.postValue(NetworkLoadingState(FAILED, "Error loading feed data"))
                    }
                }).addTo(disposableSubscription)
            }

            PROFILE_POSTS -> {
                // No page number is passed, so this call fetches the first page of the user's
                // posts.
                RESTManager.instance.getUserPosts(userId ?: "").subscribeBy(onError = {
                    it.printStackTrace()
                    dataLoadingState.postValue(NetworkLoadingState(FAILED, (it.message ?: "Error loading feed data")))
                }, onNext = { feedPosts: List<FeedPost> ->
                    if (feedPosts.isEmpty()) {
                        // An empty result becomes one placeholder post of the EMPTY type. Its next
                        // key is null, so loadAfter is never called and the list stays that single
                        // item.
                        callback.onResult(listOf(FeedPost(type = FeedPostDataType.EMPTY.keyName)), null, null)
                    } else {
                        callback.onResult(feedPosts, null, 1)
                    }
                    dataLoadingState.postValue(NetworkLoadingState.LOADED)
                }).addTo(disposableSubscription)
            }

            PROFILE_LIKES -> {
                RESTManager.instance.getUserLikes(userId ?: "").subscribeBy(onError = {
                    it.printStackTrace()
                    dataLoadingState.postValue(NetworkLoadingState(FAILED, (it.message ?: "Error loading feed data")))
                }, onNext = { feedPosts: List<FeedPost> ->
                    if (feedPosts.isEmpty()) {
                        // Same handling as for posts: a single EMPTY placeholder with no next key
                        // ends paging.
                        callback.onResult(listOf(FeedPost(type = FeedPostDataType.EMPTY.keyName)), null, null)
                    } else {
                        callback.onResult(feedPosts, null, 1)
                    }
                    dataLoadingState.postValue(NetworkLoadingState.LOADED)
                }).addTo(disposableSubscription)
            }
        }

    }
}
