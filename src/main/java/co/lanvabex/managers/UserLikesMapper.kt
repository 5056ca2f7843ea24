/*
 * Unwraps a feed-post list response, emitting the list on success and otherwise an error with the
 * code.
 */
package co.lanvabex.managers

import co.lanvabex.models.FeedPost
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object UserLikesMapper : Function<ResponseBase<List<FeedPost>>, Observable<List<FeedPost>>> {
    override fun apply(it: ResponseBase<List<FeedPost>>): Observable<List<FeedPost>> {
        return when(it.code) {
            // Codes 200 and 0 succeed; 401 errors with the message "401".
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
