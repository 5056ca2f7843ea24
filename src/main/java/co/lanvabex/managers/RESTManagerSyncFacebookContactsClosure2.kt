package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

object RESTManagerSyncFacebookContactsClosure2 : n<ApiResponseModels.ResponseBase<User>, k<Optional<User>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<User>): k<Optional<User>> {
        return if (it.code != 200 && it.code != 0) {
            k.error(Throwable(it.code.toString()))
        } else {
            k.just(Optional(it.data))
        }
    }
}
