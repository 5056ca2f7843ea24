package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerGetDiscoverSearchUsersClosure2 : n<ApiResponseModels.ResponseBase<List<User>?>, k<Optional<List<User>>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<User>?>): k<Optional<List<User>>> {
        return when (it.code) {
            200, 0 -> k.just(Optional(it.data))
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
