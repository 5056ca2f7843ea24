package co.lanvabex.sequences.alerts

import a.p.d_2

import androidx.lifecycle.n

import co.lanvabex.models.Alert

class AlertsDataFactory: d_2.b_2<Long, Alert>() {
    private var dataSource: AlertsDataSource? = null
    val dataSourceLiveData: n<AlertsDataSource> = n()

    override fun create(): d_2<Long, Alert> {
        val alertsDataSource = AlertsDataSource()
        dataSource = alertsDataSource
        dataSourceLiveData.a(alertsDataSource)
        return alertsDataSource
    }

}
