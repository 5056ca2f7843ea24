package co.lanvabex.managers

import co.lanvabex.models.Alert
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerGetAlertsClosure2 : n<ApiResponseModels.ResponseBase<List<Alert>>, k<List<Alert>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<Alert>>): k<List<Alert>> {
        return when (it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
