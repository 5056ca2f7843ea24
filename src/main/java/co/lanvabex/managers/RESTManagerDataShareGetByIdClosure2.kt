/*
 * Maps a reply that carries a DataShare to a one-item stream of it wrapped in Optional, or to an
 * error stream when the reply code is not a success.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.DataShare
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerDataShareGetByIdClosure2 : Function<ApiResponseModels.ResponseBase<DataShare>, Observable<Optional<DataShare>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<DataShare>): Observable<Optional<DataShare>> {
        return when (it.code) {
            // Codes 200 and 0 both succeed; any other code, such as 404, fails with the message
            // "404".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
