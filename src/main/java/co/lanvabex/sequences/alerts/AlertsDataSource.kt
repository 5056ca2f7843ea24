/*
 * Loads alerts page by page from the REST service, starting at page 0 and counting upward. Both
 * load paths post LOADING, then LOADED or FAILED, to dataLoadingState, and refresh the app's alert
 * count after each successful page. Subscriptions are collected in one CompositeDisposable.
 */
package co.lanvabex.sequences.alerts

import androidx.paging.PageKeyedDataSource
import androidx.lifecycle.MutableLiveData
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Alert
import co.lanvabex.models.global.NetworkLoadingState

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class AlertsDataSource : PageKeyedDataSource<Long, Alert>() {

    private val disposableSubscription = CompositeDisposable()
    /**
     * Observed for loading, loaded or failed state; postValue lets network callbacks update it
     * from any thread.
     */
    val dataLoadingState = MutableLiveData<NetworkLoadingState>()


    override fun loadAfter(params: PageKeyedDataSource.LoadParams<Long>, callback: PageKeyedDataSource.LoadCallback<Long, Alert>) {
        dataLoadingState.postValue(NetworkLoadingState.LOADING)
        // Each key is a page index, so page 3 returns 4 as the next key.
        RESTManager.instance.getAlerts(params.key).subscribeBy(onError = {
            it.printStackTrace()
            dataLoadingState.postValue(NetworkLoadingState(
                    NetworkLoadingState.Status.FAILED, it.message
                    ?: "Error loading following data"))
        }, onNext = {
            callback.onResult(it, params.key + 1)
            dataLoadingState.postValue(NetworkLoadingState.LOADED)
            AppManager.instance.refreshAlertCount()
        }).addTo(disposableSubscription)
    }

    /**
     * Left empty; loadInitial passes a null previous key, so no earlier pages are requested.
     */
    override fun loadBefore(params: PageKeyedDataSource.LoadParams<Long>, callback: PageKeyedDataSource.LoadCallback<Long, Alert>) {}

    override fun loadInitial(params: PageKeyedDataSource.LoadInitialParams<Long>, callback: PageKeyedDataSource.LoadInitialCallback<Long, Alert>) {
        dataLoadingState.postValue(NetworkLoadingState.LOADING)
        // Ignores requested size and placeholders, always fetching page 0 with 1 as the next key.
        RESTManager.instance.getAlerts(0L).subscribeBy(onError = {
            it.printStackTrace()
            dataLoadingState.postValue(NetworkLoadingState(
                    NetworkLoadingState.Status.FAILED, it.message
                    ?: "Error loading following data"))
        }, onNext = {
            callback.onResult(it, null, 1L)
            dataLoadingState.postValue(NetworkLoadingState.LOADED)
            AppManager.instance.refreshAlertCount()
        }).addTo(disposableSubscription)
    }
}
