/*
 * Passes a report-post response through as Optional of its post when the code is 200 or 0, and
 * otherwise emits an error carrying the code as text.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.FeedPost
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerReportPostClosure2 : Function<ApiResponseModels.ResponseBase<FeedPost>, Observable<Optional<FeedPost>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<FeedPost>): Observable<Optional<FeedPost>> {
        return if (it.code != 200 && it.code != 0) {
            // Any other code fails, so even 201 is treated as an error, with message "201".
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(Optional(it.data))
        }
    }
}
