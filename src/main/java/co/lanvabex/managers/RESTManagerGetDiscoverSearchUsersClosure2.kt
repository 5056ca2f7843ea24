/*
 * Maps a user search reply, whose list is typed as nullable, to a one-item stream of that list
 * wrapped in Optional, or to an error stream when the code is not a success.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerGetDiscoverSearchUsersClosure2 : Function<ApiResponseModels.ResponseBase<List<User>?>, Observable<Optional<List<User>>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<User>?>): Observable<Optional<List<User>>> {
        return when (it.code) {
            // A null list with code 200 or 0 still succeeds here and goes into Optional; any other
            // code becomes its own error message.
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
