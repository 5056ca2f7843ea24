package co.lanvabex.managers

import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

object RESTManagerSetupAccountClosure2: n<ApiResponseModels.ResponseBase<User>, k<User>> {
    override fun apply(it: ApiResponseModels.ResponseBase<User>): k<User> {
        return if ((it.code != 200 && it.code != 0) || (it.data == null)) {
            k.error(Throwable(it.code.toString()))
        } else {
            k.just(it.data!!)
        }
    }
}
