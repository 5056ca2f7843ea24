/*
 * Maps a reply that holds one page of feed posts to a one-item stream of that list wrapped in
 * Optional, or to an error stream when the code is not a success.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.FeedPost
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerGetFeedPageClosure2 : Function<ApiResponseModels.ResponseBase<List<FeedPost>>, Observable<Optional<List<FeedPost>>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<FeedPost>>): Observable<Optional<List<FeedPost>>> {
        return when (it.code) {
            // Codes 200 and 0 both succeed; the page goes out as a single item, and a code such as
            // 400 fails with the message "400".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
