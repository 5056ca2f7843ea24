/*
 * A mutable property reference bound to one AlertsViewModel, reading and writing its
 * alertsLiveData and reporting that property's name, owner and getter signature.
 */
package co.lanvabex.sequences.alerts

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import co.lanvabex.models.Alert
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class AlertsViewModelPrepareDataPagingClosure2(model: AlertsViewModel) : MutablePropertyReference0(model) {
    override fun get(): Any? {
        return (receiver as AlertsViewModel).alertsLiveData
    }

    /**
     * The cast is unchecked, so a value that is not a LiveData throws, but a wrong element type is
     * not caught here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(value: Any?) {
        (receiver as AlertsViewModel).alertsLiveData = value as LiveData<PagedList<Alert>>
    }

    override val name: String
        get() = "alertsLiveData"

    override fun getOwner(): KDeclarationContainer {
        return AlertsViewModel::class
    }

    override fun getSignature(): String {
        return "getAlertsLiveData()Landroidx/lifecycle/LiveData;"
    }
}
