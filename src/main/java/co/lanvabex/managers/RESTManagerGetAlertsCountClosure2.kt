package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerGetAlertsCountClosure2 : n<ApiResponseModels.ResponseBase<Long>, k<Long>> {
    override fun apply(it: ApiResponseModels.ResponseBase<Long>): k<Long> {
        return when (it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
