package co.lanvabex.managers

import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerValidatePhoneAuthClosure2 : n<ApiResponseModels.ResponseBase<User>, k<User>> {
    override fun apply(t: ApiResponseModels.ResponseBase<User>): k<User> {
        return when {
            t.code == 200 || t.code == 0 -> k.just(t.data)
            else -> k.error(Throwable(t.code.toString()))
        }
    }
}
