/*
 * Unwraps an integer count from a response: codes 200 and 0 emit the data value, and any other
 * code emits an error.
 */
package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerPollPlaylistSyncCountClosure2: Function<ApiResponseModels.ResponseBase<Int>, Observable<Int>> {
    override fun apply(it: ApiResponseModels.ResponseBase<Int>): Observable<Int> {
        return if (it.code != 200 && it.code != 0) {
            // The Throwable carries only the code as text, e.g. 403 gives message "403".
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(it.data)
        }
    }
}
