/*
 * Unwraps a reply that holds an alert count into a one-item stream of that Long, and fails the
 * stream for any other code.
 */
package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerGetAlertsCountClosure2 : Function<ApiResponseModels.ResponseBase<Long>, Observable<Long>> {
    override fun apply(it: ApiResponseModels.ResponseBase<Long>): Observable<Long> {
        return when (it.code) {
            // Codes 200 and 0 succeed; a code of 500 fails with the message "500".
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
