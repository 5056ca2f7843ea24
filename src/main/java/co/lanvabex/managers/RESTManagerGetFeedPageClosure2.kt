package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.FeedPost
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerGetFeedPageClosure2 : n<ApiResponseModels.ResponseBase<List<FeedPost>>, k<Optional<List<FeedPost>>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<FeedPost>>): k<Optional<List<FeedPost>>> {
        return when (it.code) {
            200, 0 -> k.just(Optional(it.data))
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
