/*
 * Creates a new alerts data source per request and publishes it through LiveData for observers.
 */
package co.lanvabex.sequences.alerts

import androidx.paging.DataSource
import androidx.lifecycle.MutableLiveData
import co.lanvabex.models.Alert

class AlertsDataFactory: DataSource.Factory<Long, Alert>() {
    private var dataSource: AlertsDataSource? = null
    val dataSourceLiveData: MutableLiveData<AlertsDataSource> = MutableLiveData()

    override fun create(): DataSource<Long, Alert> {
        val alertsDataSource = AlertsDataSource()
        dataSource = alertsDataSource
        // postValue works from any thread, which create may run on.
        dataSourceLiveData.postValue(alertsDataSource)
        return alertsDataSource
    }

}
