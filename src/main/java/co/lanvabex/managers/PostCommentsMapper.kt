/*
 * Unwraps a comment-page response, emitting the whole page object on success and an error carrying
 * the code otherwise.
 */
package co.lanvabex.managers

import co.lanvabex.models.FeedPostCommentPage
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object PostCommentsMapper : Function<ResponseBase<FeedPostCommentPage>, Observable<FeedPostCommentPage>> {
    override fun apply(it: ResponseBase<FeedPostCommentPage>): Observable<FeedPostCommentPage> {
        return when(it.code) {
            // Success covers both 200 and 0; e.g. 502 errors with the message "502".
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
