/*
 * Emits true for a response coded 200 or 0 and ignores its Boolean data; any other code errors
 * with the code as message, so false is never emitted.
 */
package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerValidateUsernameClosure2 : Function<ApiResponseModels.ResponseBase<Boolean>, Observable<Boolean>> {
    override fun apply(t: ApiResponseModels.ResponseBase<Boolean>): Observable<Boolean> {
        return when {
            t.code == 200 || t.code == 0 -> Observable.just(true)
            else -> Observable.error(Throwable(t.code.toString()))
        }
    }
}
