package co.lanvabex.managers

import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

object RESTManagerSearchUsersClosure2: n<ApiResponseModels.ResponseBase<List<User>>, k<List<User>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<User>>): k<List<User>> {
        return if (it.code != 200 && it.code != 0) {
            k.error(Throwable(it.code.toString()))
        } else {
            k.just(it.data)
        }
    }
}
