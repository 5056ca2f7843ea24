package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.DataShare
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerDataShareGetByIdClosure2 : n<ApiResponseModels.ResponseBase<DataShare>, k<Optional<DataShare>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<DataShare>): k<Optional<DataShare>> {
        return when (it.code) {
            200, 0 -> k.just(Optional(it.data))
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
