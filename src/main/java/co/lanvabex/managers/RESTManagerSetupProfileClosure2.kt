package co.lanvabex.managers

import co.lanvabex.models.UserProfile
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

object RESTManagerSetupProfileClosure2: n<ApiResponseModels.ResponseBase<UserProfile>, k<UserProfile>> {
    override fun apply(it: ApiResponseModels.ResponseBase<UserProfile>): k<UserProfile> {
        return if ((it.code != 200 && it.code != 0) || (it.data == null)) {
            k.error(Throwable(it.code.toString()))
        } else {
            k.just(it.data!!)
        }
    }
}
