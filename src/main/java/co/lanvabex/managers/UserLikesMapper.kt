package co.lanvabex.managers

import co.lanvabex.models.FeedPost
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object UserLikesMapper : n<ResponseBase<List<FeedPost>>, k<List<FeedPost>>> {
    override fun apply(it: ResponseBase<List<FeedPost>>): k<List<FeedPost>> {
        return when(it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
