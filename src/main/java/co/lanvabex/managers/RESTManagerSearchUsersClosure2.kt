/*
 * Emits the user list from a search response as a single item when the code is 200 or 0; other
 * codes end in an error naming the code.
 */
package co.lanvabex.managers

import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerSearchUsersClosure2: Function<ApiResponseModels.ResponseBase<List<User>>, Observable<List<User>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<User>>): Observable<List<User>> {
        return if (it.code != 200 && it.code != 0) {
            // Code 429, for instance, fails with message "429".
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(it.data)
        }
    }
}
