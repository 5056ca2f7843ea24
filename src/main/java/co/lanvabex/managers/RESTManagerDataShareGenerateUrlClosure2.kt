/*
 * Unwraps a reply envelope into a one-item stream of its DataShare payload, and fails the stream
 * for any other code.
 */
package co.lanvabex.managers

import co.lanvabex.models.DataShare
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerDataShareGenerateUrlClosure2 : Function<ApiResponseModels.ResponseBase<DataShare>, Observable<DataShare>> {
    override fun apply(it: ApiResponseModels.ResponseBase<DataShare>): Observable<DataShare> {
        return when (it.code) {
            // Both 200 and 0 count as success, and the payload is passed on unwrapped, with no
            // Optional.
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
