/*
 * Unwraps a user-list response the same way UserFansMapper does.
 */
package co.lanvabex.managers

import co.lanvabex.models.User
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object UserFollowingMapper : Function<ResponseBase<List<User>>, Observable<List<User>>> {
    override fun apply(it: ResponseBase<List<User>>): Observable<List<User>> {
        return when(it.code) {
            // 200 or 0 emits the list; any other code errors with its decimal text as the message.
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
