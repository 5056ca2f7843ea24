/*
 * Handles a send-comment response: with code 200 or 0 it emits the returned comment wrapped in
 * Optional, and with any other code it emits an error whose message is the code.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.FeedPostComment
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerSendCommentClosure2: Function<ApiResponseModels.ResponseBase<FeedPostComment>, Observable<Optional<FeedPostComment>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<FeedPostComment>): Observable<Optional<FeedPostComment>> {
        // For example, code 400 gives message "400".
        return if (it.code != 200 && it.code != 0) {
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(Optional(it.data))
        }
    }
}
