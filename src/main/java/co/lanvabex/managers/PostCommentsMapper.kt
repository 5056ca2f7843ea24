package co.lanvabex.managers

import co.lanvabex.models.FeedPostCommentPage
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.k
import io.reactivex.x.n

internal object PostCommentsMapper : n<ResponseBase<FeedPostCommentPage>, k<FeedPostCommentPage>> {
    override fun apply(it: ResponseBase<FeedPostCommentPage>): k<FeedPostCommentPage> {
        return when(it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
