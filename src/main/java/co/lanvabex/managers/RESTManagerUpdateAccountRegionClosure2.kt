package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerUpdateAccountRegionClosure2 : n<ApiResponseModels.ResponseBase<User>, k<Optional<User>>> {
    override fun apply(t: ApiResponseModels.ResponseBase<User>): k<Optional<User>> {
        return when {
            t.code == 200 || t.code == 0 -> k.just(Optional(t.data))
            else -> k.error(Throwable(t.code.toString()))
        }
    }
}
