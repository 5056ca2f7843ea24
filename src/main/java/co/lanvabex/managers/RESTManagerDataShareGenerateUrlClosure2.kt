package co.lanvabex.managers

import co.lanvabex.models.DataShare
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerDataShareGenerateUrlClosure2 : n<ApiResponseModels.ResponseBase<DataShare>, k<DataShare>> {
    override fun apply(it: ApiResponseModels.ResponseBase<DataShare>): k<DataShare> {
        return when (it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
