package co.lanvabex.sequences.alerts

import androidx.paging.DataSource as d_2

import androidx.lifecycle.MutableLiveData as n

import co.lanvabex.models.Alert

class AlertsDataFactory: d_2.Factory<Long, Alert>() {
    private var dataSource: AlertsDataSource? = null
    val dataSourceLiveData: n<AlertsDataSource> = n()

    override fun create(): d_2<Long, Alert> {
        val alertsDataSource = AlertsDataSource()
        dataSource = alertsDataSource
        dataSourceLiveData.postValue(alertsDataSource)
        return alertsDataSource
    }

}
