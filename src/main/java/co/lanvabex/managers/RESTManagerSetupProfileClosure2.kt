/*
 * Emits the profile from a setup-profile response only if the code is 200 or 0 and data is
 * non-null; either failure becomes an error with the code as message.
 */
package co.lanvabex.managers

import co.lanvabex.models.UserProfile
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerSetupProfileClosure2: Function<ApiResponseModels.ResponseBase<UserProfile>, Observable<UserProfile>> {
    override fun apply(it: ApiResponseModels.ResponseBase<UserProfile>): Observable<UserProfile> {
        // The null check shares the error path, so code 0 with no profile fails with message "0".
        return if ((it.code != 200 && it.code != 0) || (it.data == null)) {
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(it.data!!)
        }
    }
}
