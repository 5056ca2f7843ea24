/*
 * Unwraps a response carrying an Int, emitting it on success or an error otherwise.
 */
package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object UserMatchMapper : Function<ResponseBase<Int>, Observable<Int>> {
    override fun apply(it: ResponseBase<Int>): Observable<Int> {
        return when (it.code) {
            // Code 0 counts as success too, alongside 200.
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
