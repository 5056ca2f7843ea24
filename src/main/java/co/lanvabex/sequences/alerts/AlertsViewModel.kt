/*
 * Builds a paged list of alerts and tracks its network loading state for a screen that observes
 * this view model. Paging uses a data source factory: each new data source exposes its own loading
 * state, which networkLoadingState follows through switchMap. A refresh sets isLoadingData and
 * invalidates the current source. A shared observer clears isLoadingData once loading stops.
 * Follow toggles change the user object right away, then send the request, and each subscription
 * is held in one disposable set that is released when the view model is cleared.
 */
package co.lanvabex.sequences.alerts

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Alert
import co.lanvabex.models.User
import co.lanvabex.models.global.NetworkLoadingState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AlertsViewModel(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) : ViewModel() {
    companion object {
        /**
         * Worked out, 72 * 60 * 60 * 1000 gives 259,200,000, which still fits in an Int.
         */
        const val alertUnreadTimeLimit = 72 * 60 * 60 * 1000                    // 72 hours in milliseconds
    }

    lateinit var alertsLiveData: LiveData<PagedList<Alert>>                     // LiveData for list to load content
    lateinit var networkLoadingState: LiveData<NetworkLoadingState>             // For detecting network connection and activity
    val isLoadingData = MutableLiveData<Boolean>()                              // Indicates whether a refresh is in progress

    // RxJava subscriptions
    private val disposableSubscription = CompositeDisposable()
    private val fetchExecutor: Executor = Executors.newFixedThreadPool(5)            // Executor

    private val dataFactory =
        AlertsDataFactory()                      // Data source factory for LiveData [PagedList]
    /**
     * The flag is only cleared when it is true and a state other than LOADING arrives, so EMPTY,
     * set during a refresh, also clears it.
     */
    private val refreshCompletionObserver = Observer<NetworkLoadingState> { t ->            // Clears the refresh flag once loading is no longer in progress
        if (t != NetworkLoadingState.LOADING && isLoadingData.value == true)
            isLoadingData.value = false
    }
    init {
        prepareDataPaging()
    }

    private fun prepareDataPaging() {
        // Whenever the factory publishes a new data source, this switches to that source's
        // dataLoadingState and attaches the refresh observer to it for lifecycleOwner.
        networkLoadingState = Transformations.switchMap(dataFactory.dataSourceLiveData) { value ->
            networkLoadingState.removeObserver(refreshCompletionObserver)
            value.dataLoadingState.observe(lifecycleOwner, refreshCompletionObserver)
            value.dataLoadingState
        }

        // Loads 20 alerts first and then 20 per page; with placeholders on, the list size includes
        // items not yet loaded.
        val pagingConfig = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setInitialLoadSizeHint(20)
            .setPageSize(20)
            .build()

        // A lateinit property throws if read before it is assigned, so observers are removed only
        // when a previous list exists.
        if(::alertsLiveData.isInitialized)
            alertsLiveData.removeObservers(lifecycleOwner)
        alertsLiveData =
            LivePagedListBuilder<Long, Alert>(dataFactory, pagingConfig).also {
                // Page loads run on the five-thread pool instead of the default fetch executor.
                it.setFetchExecutor(fetchExecutor)
            }.build()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels follow requests still in flight, so their completion callbacks no
        // longer run.
        disposableSubscription.dispose()
    }

    /**
     * If no data source has been created yet, both safe calls do nothing and isLoadingData stays
     * true until a later state arrives.
     */
    fun refreshData() {
        isLoadingData.value = true
        dataFactory.dataSourceLiveData.value?.dataLoadingState?.value = NetworkLoadingState.EMPTY
        // Invalidating makes the factory create a fresh data source, which the switchMap above
        // picks up.
        dataFactory.dataSourceLiveData.value?.invalidate()
    }

    /**
     * The count follows the new flag: a user with isFollowed false and countFans 10 becomes
     * followed with 11. Unfollowing takes it back to 10.
     */
    fun updateFollowing(user: User, completion: (()->Unit)? = null) {
        user.isFollowed = !user.isFollowed
        user.countFans += if(!user.isFollowed) -1 else 1

        // The request sends the already toggled state, and completion runs on the main thread
        // after either success or an error.
        RESTManager.instance.userSetFollowed(user.id, user.isFollowed)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    completion?.invoke()
                },
                onError = { error ->
                    error.printStackTrace()
                    completion?.invoke()
                }
            )
            .addTo(disposableSubscription)
    }
}
