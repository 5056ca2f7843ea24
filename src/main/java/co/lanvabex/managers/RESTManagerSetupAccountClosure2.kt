/*
 * Emits the set-up user only when the code is 200 or 0 and data is present; otherwise it errors
 * with the code as message.
 */
package co.lanvabex.managers

import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerSetupAccountClosure2: Function<ApiResponseModels.ResponseBase<User>, Observable<User>> {
    override fun apply(it: ApiResponseModels.ResponseBase<User>): Observable<User> {
        // A null payload fails even with a good code, so code 200 with null data errors with
        // "200", and the !! below never sees null.
        return if ((it.code != 200 && it.code != 0) || (it.data == null)) {
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(it.data!!)
        }
    }
}
