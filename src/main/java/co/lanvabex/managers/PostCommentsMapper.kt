package co.lanvabex.managers

import co.lanvabex.models.FeedPostCommentPage
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object PostCommentsMapper : n<ResponseBase<FeedPostCommentPage>, k<FeedPostCommentPage>> {
    override fun apply(it: ResponseBase<FeedPostCommentPage>): k<FeedPostCommentPage> {
        return when(it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
