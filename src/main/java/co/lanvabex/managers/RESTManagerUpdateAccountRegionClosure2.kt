/*
 * Maps a user response to one Optional-wrapped emission when the code is 200 or 0; any other code
 * becomes an error whose message is the code, so 401 gives "401".
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerUpdateAccountRegionClosure2 : Function<ApiResponseModels.ResponseBase<User>, Observable<Optional<User>>> {
    override fun apply(t: ApiResponseModels.ResponseBase<User>): Observable<Optional<User>> {
        return when {
            t.code == 200 || t.code == 0 -> Observable.just(Optional(t.data))
            else -> Observable.error(Throwable(t.code.toString()))
        }
    }
}
