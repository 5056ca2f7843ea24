/*
 * Emits the user from a response coded 200 or 0 directly, without an Optional wrapper; any other
 * code becomes an error whose message is the numeric code.
 */
package co.lanvabex.managers

import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerValidatePhoneAuthClosure2 : Function<ApiResponseModels.ResponseBase<User>, Observable<User>> {
    override fun apply(t: ApiResponseModels.ResponseBase<User>): Observable<User> {
        return when {
            t.code == 200 || t.code == 0 -> Observable.just(t.data)
            else -> Observable.error(Throwable(t.code.toString()))
        }
    }
}
