package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.k
import io.reactivex.x.n

internal object PlaylistCountForUserMapper : n<ResponseBase<Long>, k<Long>> {
    override fun apply(it: ResponseBase<Long>): k<Long> {
        return when(it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
