package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerValidateUsernameClosure2 : n<ApiResponseModels.ResponseBase<Boolean>, k<Boolean>> {
    override fun apply(t: ApiResponseModels.ResponseBase<Boolean>): k<Boolean> {
        return when {
            t.code == 200 || t.code == 0 -> k.just(true)
            else -> k.error(Throwable(t.code.toString()))
        }
    }
}
