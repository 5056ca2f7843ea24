/*
 * Unwraps a response holding a list of strings, emitting the list on success, else an error.
 */
package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object PresetAvatarsMapper : Function<ResponseBase<List<String>>, Observable<List<String>>> {
    override fun apply(it: ResponseBase<List<String>>): Observable<List<String>> {
        return when (it.code) {
            // Codes 200 and 0 both succeed; every other code becomes an error.
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
