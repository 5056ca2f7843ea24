package co.lanvabex.sequences.alerts

import a.p.f_2

import androidx.lifecycle.n

import co.lanvabex.managers.AppManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Alert
import co.lanvabex.models.global.NetworkLoadingState

import io.reactivex.disposables.a_2
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class AlertsDataSource : f_2<Long, Alert>() {

    private val disposableSubscription = a_2()
    val dataLoadingState = n<NetworkLoadingState>()


    override fun loadAfter(params: f_2.f_3<Long>, callback: f_2.a_2<Long, Alert>) {
        dataLoadingState.a(NetworkLoadingState.LOADING)
        RESTManager.instance.getAlerts(params.a).subscribeBy(onError = {
            it.printStackTrace()
            dataLoadingState.a(NetworkLoadingState(
                    NetworkLoadingState.Status.FAILED, it.message
                    ?: "Error loading following data"))
        }, onNext = {
            callback.a(it, params.a + 1)
            dataLoadingState.a(NetworkLoadingState.LOADED)
            AppManager.instance.refreshAlertCount()
        }).addTo(disposableSubscription)
    }

    override fun loadBefore(params: f_2.f_3<Long>, callback: f_2.a_2<Long, Alert>) {}

    override fun loadInitial(params: f_2.e_2<Long>, callback: f_2.c_2<Long, Alert>) {
        dataLoadingState.a(NetworkLoadingState.LOADING)
        RESTManager.instance.getAlerts(0L).subscribeBy(onError = {
            it.printStackTrace()
            dataLoadingState.a(NetworkLoadingState(
                    NetworkLoadingState.Status.FAILED, it.message
                    ?: "Error loading following data"))
        }, onNext = {
            callback.a(it, null, 1L)
            dataLoadingState.a(NetworkLoadingState.LOADED)
            AppManager.instance.refreshAlertCount()
        }).addTo(disposableSubscription)
    }
}
