/*
 * Pages a user's daily story posts into storyPosts and fetches the next page once the observed
 * scroll percentage reaches 0.7. The loader records the user and page, and its main-thread
 * callbacks either append posts, restart the list for page 0, or mark the feed finished on an
 * empty page. All subscriptions share one CompositeDisposable, disposed in onCleared.
 */
package co.lanvabex.sequences.feed.view_models

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import co.lanvabex.managers.RESTManager
import co.lanvabex.models.FeedPost

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy

class FeedStoriesViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner): ViewModel() {

    val storyPosts: MutableLiveData<MutableList<FeedPost>> = MutableLiveData()
    val storyScrollPercentage: MutableLiveData<Float> = MutableLiveData()
    private val disposableSubscription = CompositeDisposable()
    /**
     * A value of -1 means no page has loaded yet, so the scroll trigger requests page 0.
     */
    private var lastLoadedStoryPage = -1
    private var isLoadingStories = false
    private var storiesFinishedLoading = false
    private var userId = ""

    init{
        // Load the next page once the stories are scrolled past 70%
        storyScrollPercentage.observe(lifecycleOwner, Observer {
            // Scroll events keep arriving during a request, so the loading flag blocks duplicate
            // fetches, and the finished flag stops fetching after an empty page.
            if(it >= 0.7 && !isLoadingStories && !storiesFinishedLoading){
                loadDailyStoriesForUser(userId, lastLoadedStoryPage + 1)
            }
        })
    }

    fun loadDailyStoriesForUser(userId: String, page: Int = 0){
        this.userId = userId
        isLoadingStories = true
        lastLoadedStoryPage = page
        // Only a page-0 reload clears the finished flag.
        if(page == 0) storiesFinishedLoading = false

        disposableSubscription += RESTManager.instance.getDailyStories(userId, page).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                it.printStackTrace()
                isLoadingStories = false
                lastLoadedStoryPage = page - 1
            },
            onNext = { posts ->
                isLoadingStories = false
                if(posts.isNotEmpty()){
                    // If page is 0, the list starts fresh and earlier pages are dropped. For page
                    // 2, the current list is extended in place and then reassigned so that
                    // observers fire.
                    val oldList: MutableList<FeedPost> = if(page == 0) mutableListOf() else storyPosts.value as? MutableList<FeedPost> ?: mutableListOf()
                    oldList.addAll(posts)
                    storyPosts.value = oldList
                }else{
                    storiesFinishedLoading = true
                    // An empty page 0 clears the list. An empty later page keeps what is already
                    // shown.
                    storyPosts.value = if(page == 0) mutableListOf() else storyPosts.value ?: mutableListOf()
                }
            }

        )
    }


    override fun onCleared() {
        super.onCleared()
        disposableSubscription.dispose()
    }
}
