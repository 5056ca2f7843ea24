/*
 * Unwraps a reply envelope into a one-item stream holding its whole list of alerts, and fails the
 * stream for any other code.
 */
package co.lanvabex.managers

import co.lanvabex.models.Alert
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerGetAlertsClosure2 : Function<ApiResponseModels.ResponseBase<List<Alert>>, Observable<List<Alert>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<Alert>>): Observable<List<Alert>> {
        return when (it.code) {
            // Codes 200 and 0 both succeed; the list is emitted as one item, not one item per
            // alert.
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
