/*
 * Reduces a reply that holds a list of feed posts to a stream of true on success; any other code
 * fails the stream instead.
 */
package co.lanvabex.managers

import co.lanvabex.models.FeedPost
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerGenerateInitialFeedClosure3 : Function<ApiResponseModels.ResponseBase<List<FeedPost>>, Observable<Boolean>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<FeedPost>>): Observable<Boolean> {
        return when (it.code) {
            // Codes 200 and 0 both succeed, and the posts in it.data are never read here.
            200, 0 -> Observable.just(true)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
