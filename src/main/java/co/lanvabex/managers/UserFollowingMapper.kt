package co.lanvabex.managers

import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object UserFollowingMapper : n<ResponseBase<List<User>>, k<List<User>>> {
    override fun apply(it: ResponseBase<List<User>>): k<List<User>> {
        return when(it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
