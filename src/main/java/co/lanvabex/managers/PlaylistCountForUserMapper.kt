package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object PlaylistCountForUserMapper : n<ResponseBase<Long>, k<Long>> {
    override fun apply(it: ResponseBase<Long>): k<Long> {
        return when(it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
