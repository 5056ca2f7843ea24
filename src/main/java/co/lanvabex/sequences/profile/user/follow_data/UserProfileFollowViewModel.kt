/*
 * Supplies a paged list of users for a follow screen by building a LivePagedListBuilder over
 * UserFollowDataFactory, fetching on a five-thread pool. Setting dataType rebuilds that pipeline,
 * then invalidates the current data source so a fresh one loads. refreshData raises isLoadingData,
 * and refreshCompletionObserver lowers it once a source's loading state is no longer LOADING.
 * Follow toggles change the user at once, send the change through RESTManager, and are cancelled
 * when the ViewModel is cleared.
 */
package co.lanvabex.sequences.profile.user.follow_data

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
import co.lanvabex.models.User
import co.lanvabex.models.global.NetworkLoadingState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class UserProfileFollowViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner): ViewModel() {

    lateinit var usersLiveData: LiveData<PagedList<User>>
    lateinit var networkLoadingState: LiveData<NetworkLoadingState>
    /**
     * The order matters: the pipeline is rebuilt first so the factory holds the new type before
     * refreshData invalidates the old source.
     */
    var dataType: FollowDataType = FollowDataType.NONE
        set(value) {
            field = value

            //refresh the users data
            this.prepareDataPaging()
            refreshData()
        }

    val isLoadingData = MutableLiveData<Boolean>()
    private val disposableSubscription = CompositeDisposable()

    private val fetchExecutor: Executor = Executors.newFixedThreadPool(5)

    private val dataFactory: UserFollowDataFactory = UserFollowDataFactory()
    private val refreshCompletionObserver = object : Observer<NetworkLoadingState> {
        override fun onChanged(loadingState: NetworkLoadingState?) {
            // A null state also counts as finished. The flag is only written when it is true, so
            // repeated states cause no extra emissions.
            if (loadingState != NetworkLoadingState.LOADING) {
                if (isLoadingData.value == true ) {
                    isLoadingData.value = false
                }
            }
        }
    }

    init {
        this.prepareDataPaging()
    }

    private fun prepareDataPaging() {
        // Each time the factory publishes a new source, this attaches the observer to that
        // source's state and returns it, so networkLoadingState always follows the newest source.
        this.networkLoadingState = Transformations.switchMap(dataFactory.dataSourceLiveData) { source ->
            networkLoadingState.removeObserver(refreshCompletionObserver)
            source.dataLoadingState.observe(lifecycleOwner, refreshCompletionObserver)

            source.dataLoadingState
        }

        val config: PagedList.Config = PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(20) //page size for initial loading and refreshing
                .setPageSize(20)
                .build()

        // The first call comes from init, before usersLiveData is assigned, and reading an
        // unassigned lateinit property would throw.
        if (this::usersLiveData.isInitialized) {
            usersLiveData.removeObservers(lifecycleOwner)
        }

        // The type is copied before the builder is created, so the data sources it makes read the
        // current value.
        dataFactory.dataType = this.dataType
        val builder = LivePagedListBuilder<Long, User>(dataFactory, config)
        builder.setFetchExecutor(fetchExecutor)
        this.usersLiveData = builder.build()
    }

    fun refreshData() {
        isLoadingData.value = true
        // The safe calls make this a no-op until the factory has produced a source.
        dataFactory.dataSourceLiveData.value?.dataLoadingState?.value = NetworkLoadingState.EMPTY

        this.dataFactory.dataSourceLiveData.value?.invalidate()
    }

    fun updateFollowing(user: User, completion: (() -> Unit)? = null) {
        user.isFollowed = !user.isFollowed

        // For example, a user who is not followed and has 10 fans becomes followed with 11 fans,
        // before the server replies.
        user.countFans += if(!user.isFollowed) -1 else 1
        RESTManager.instance.userSetFollowed(user.id, user.isFollowed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError =  {
                            it.printStackTrace()
                            completion?.invoke()
                        },
                        onNext =  {
                            completion?.invoke()
                        }
                ).addTo(disposableSubscription)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels any follow requests still in flight, so their completions never run
        // after clearing.
        disposableSubscription.dispose()
    }

    enum class FollowDataType(val typeName: String) {
        NONE("none"),
        FANS("fans"),
        FOLLOWING("following");

        var userId: String? = null

        companion object {

            /**
             * Matching is exact on typeName, so "Fans" or any unknown string gives NONE.
             */
            fun fromType(type: String): FollowDataType {
                val dataType = values().firstOrNull { it.typeName == type }
                return if (dataType != null) dataType else NONE
            }
        }

        /**
         * userId is stored on the shared enum constant and not on a copy. Every holder of that
         * constant sees the latest id.
         */
        fun withUserId(userId: String): FollowDataType {
            this.userId = userId
            return this
        }
    }
}
