package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

object RESTManagerPollPlaylistSyncCountClosure2: n<ApiResponseModels.ResponseBase<Int>, k<Int>> {
    override fun apply(it: ApiResponseModels.ResponseBase<Int>): k<Int> {
        return if (it.code != 200 && it.code != 0) {
            k.error(Throwable(it.code.toString()))
        } else {
            k.just(it.data)
        }
    }
}
