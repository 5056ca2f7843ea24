/*
 * Turns a contacts-sync response into Optional of the returned user when the code is 200 or 0, and
 * into an error carrying the code for any other value.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerSyncFacebookContactsClosure2 : Function<ApiResponseModels.ResponseBase<User>, Observable<Optional<User>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<User>): Observable<Optional<User>> {
        // For example, code 502 fails with message "502".
        return if (it.code != 200 && it.code != 0) {
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(Optional(it.data))
        }
    }
}
