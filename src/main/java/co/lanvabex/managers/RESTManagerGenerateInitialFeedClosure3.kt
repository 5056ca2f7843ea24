package co.lanvabex.managers

import co.lanvabex.models.FeedPost
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerGenerateInitialFeedClosure3 : n<ApiResponseModels.ResponseBase<List<FeedPost>>, k<Boolean>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<FeedPost>>): k<Boolean> {
        return when (it.code) {
            200, 0 -> k.just(true)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
