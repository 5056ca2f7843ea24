/*
 * Pages a user's followed accounts or fans from RESTManager into an Android Paging list, keyed by
 * page number. loadInitial requests page 0 and passes next key 1. Each loadAfter requests page
 * params.key and passes params.key + 1, so pages run 0, 1, 2 and onwards. Every request posts
 * LOADING to dataLoadingState, then LOADED or FAILED with the error message, so observers can
 * follow network progress apart from the list itself. All subscriptions are gathered in one
 * CompositeDisposable.
 */
package co.lanvabex.sequences.profile.user.follow_data

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.User
import co.lanvabex.models.global.NetworkLoadingState
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * dataType picks the REST call for both loads. A null userId is sent as an empty string.
 */
class UserFollowDataSource(private val dataType: UserProfileFollowViewModel.FollowDataType, private val userId: String?) :
    PageKeyedDataSource<Long, User>() {

    /**
     * Holds every request subscription from both load methods, so all of them can be disposed
     * together.
     */
    private val disposableSubscription = CompositeDisposable()
    /**
     * Uses postValue because the Rx callbacks may run off the main thread; observers get only the
     * latest posted state.
     */
    val dataLoadingState = MutableLiveData<NetworkLoadingState>()

    /**
     * Fetches page params.key and passes params.key + 1 as the next key. For example, key 3
     * fetches page 3 and sets key 4. A failure posts FAILED and does not call the callback, so no
     * further pages load.
     */
    override fun loadAfter(params: LoadParams<Long>, callback: LoadCallback<Long, User>) {
        dataLoadingState.postValue(NetworkLoadingState.LOADING)

        // Any dataType other than FOLLOWING or FANS falls to the empty else branch. LOADING stays
        // posted and the callback is never called.
        when (dataType) {
            UserProfileFollowViewModel.FollowDataType.FOLLOWING -> {
                RESTManager.instance.getUserFollowing(
                    userId ?: "", params.key
                ).subscribeBy(
                    onNext = {
                        callback.onResult(it, params.key + 1)
                        dataLoadingState.postValue(NetworkLoadingState.LOADED)
                    },
                    onError = {
                        it.printStackTrace()
                        dataLoadingState.postValue(
                            NetworkLoadingState(
                                NetworkLoadingState.Status.FAILED,
                                it.message ?: "Error loading following data"
                            )
                        )
                    }
                ).addTo(disposableSubscription)
            }

            UserProfileFollowViewModel.FollowDataType.FANS -> {
                RESTManager.instance.getUserFans(
                    userId ?: "", params.key
                ).subscribeBy(
                    onNext = {
                        callback.onResult(it, params.key + 1)
                        dataLoadingState.postValue(NetworkLoadingState.LOADED)
                    },
                    onError = {
                        it.printStackTrace()
                        dataLoadingState.postValue(
                            NetworkLoadingState(
                                NetworkLoadingState.Status.FAILED,
                                it.message ?: "Error loading fan data"
                            )
                        )
                    }
                ).addTo(disposableSubscription)
            }
            else -> { }
        }
    }

    /**
     * Always starts at page 0, whatever params holds, and does not use a placeholder count.
     */
    override fun loadInitial(
        params: LoadInitialParams<Long>,
        callback: LoadInitialCallback<Long, User>
    ) {
        dataLoadingState.postValue(NetworkLoadingState.LOADING)

        when (dataType) {
            UserProfileFollowViewModel.FollowDataType.FOLLOWING -> {
                RESTManager.instance.getUserFollowing(userId ?: "", 0)
                    .subscribeBy(
                        onNext = {
                            // An empty first page still delivers a single placeholder user
                            if (it.size == 0) {
                                // Previous key null means the list never pages backward. Next key
                                // 1 makes the first loadAfter fetch page 1.
                                callback.onResult(listOf(User("")), null, 1)
                            } else {
                                // Delivers the first page as received, with the same keys as the
                                // empty case.
                                callback.onResult(it, null, 1)
                            }
                            dataLoadingState.postValue(NetworkLoadingState.LOADED)
                        },
                        onError = {
                            it.printStackTrace()
                            dataLoadingState.postValue(
                                NetworkLoadingState(
                                    NetworkLoadingState.Status.FAILED,
                                    it.message ?: "Error loading following data"
                                )
                            )
                        }
                    ).addTo(disposableSubscription)
            }

            UserProfileFollowViewModel.FollowDataType.FANS -> {
                // Same paging as the FOLLOWING branch, with the fan endpoint and its own error
                // text.
                RESTManager.instance.getUserFans(userId ?: "", 0).subscribeBy(
                    onNext = {
                        // An empty first page still delivers a single placeholder user
                        if (it.size == 0) {
                            callback.onResult(listOf(User("")), null, 1)
                        } else {
                            callback.onResult(it, null, 1)
                        }
                        dataLoadingState.postValue(NetworkLoadingState.LOADED)
                    },
                    onError = {
                        it.printStackTrace()
                        dataLoadingState.postValue(
                            NetworkLoadingState(
                                NetworkLoadingState.Status.FAILED,
                                it.message ?: "Error loading fan data"
                            )
                        )
                    }
                ).addTo(disposableSubscription)
            }
            else -> { }
        }
    }

    /**
     * Left empty. Because loadInitial passes a null previous key, Paging has no earlier page to
     * request here.
     */
    override fun loadBefore(params: LoadParams<Long>, callback: LoadCallback<Long, User>) {

    }
}
