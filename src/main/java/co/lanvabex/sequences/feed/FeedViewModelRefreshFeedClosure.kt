/*
 * Refreshes the feed by setting the current data source's loading state to EMPTY and invalidating
 * it, so the paging library loads afresh. For the main feed the server first regenerates the
 * initial feed, and the reset runs on the main thread once that call completes or fails. The
 * subscription is added to the view model's disposables. Other feed types reset at once.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.managers.RESTManager
import co.lanvabex.models.global.NetworkLoadingState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class FeedViewModelRefreshFeedClosure(private val viewModel: FeedViewModel) : () -> Unit {
    /**
     * Trigger an invalidation of the data source.
     */
    override fun invoke() {
        when (viewModel.feedType) {
            // An error is only printed; the same reset then runs as on success.
            FeedViewModel.FeedType.MAIN -> RESTManager.instance.generateInitialFeed().observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = { throwable ->

                    throwable.printStackTrace()
                    (viewModel.dataFactory.dataSourceLiveData.value as FeedDataSource?)?.dataLoadingState?.value = NetworkLoadingState.EMPTY
                    (viewModel.dataFactory.dataSourceLiveData.value as FeedDataSource?)?.invalidate()
                },
                onComplete = {
                    (viewModel.dataFactory.dataSourceLiveData.value as FeedDataSource?)?.dataLoadingState?.value = NetworkLoadingState.EMPTY
                    (viewModel.dataFactory.dataSourceLiveData.value as FeedDataSource?)?.invalidate()
                }
            ).addTo(viewModel.disposableSubscription)
            else -> {
                (viewModel.dataFactory.dataSourceLiveData.value as FeedDataSource?)?.dataLoadingState?.value = NetworkLoadingState.EMPTY
                (viewModel.dataFactory.dataSourceLiveData.value as FeedDataSource?)?.invalidate()
            }
        }
    }
}
