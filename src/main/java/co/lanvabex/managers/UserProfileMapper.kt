/*
 * Unwraps a user response into an Optional emission, unlike UserAccountMapper, which emits the
 * user directly.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object UserProfileMapper : Function<ResponseBase<User>, Observable<Optional<User>>> {
    override fun apply(it: ResponseBase<User>): Observable<Optional<User>> {
        return when(it.code) {
            // Success codes are 200 and 0; 500 errors with the message "500".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
