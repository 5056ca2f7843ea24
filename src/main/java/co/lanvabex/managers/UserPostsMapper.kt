package co.lanvabex.managers

import co.lanvabex.models.FeedPost
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.k
import io.reactivex.x.n

internal object UserPostsMapper : n<ResponseBase<List<FeedPost>>, k<List<FeedPost>>> {
    override fun apply(it: ResponseBase<List<FeedPost>>): k<List<FeedPost>> {
        return when(it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
