package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.FeedPost
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

object RESTManagerPostSetLikedClosure4 : n<ApiResponseModels.ResponseBase<FeedPost>, k<Optional<FeedPost>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<FeedPost>): k<Optional<FeedPost>> {
        return if (it.code != 200 && it.code != 0) {
            k.error(Throwable(it.code.toString()))
        } else {
            k.just(Optional(it.data))
        }
    }
}
