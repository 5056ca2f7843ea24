/*
 * Maps a notification settings reply, whose payload is typed as nullable, to a one-item stream of
 * Optional settings, or to an error stream when the code is not a success.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.UserNotificationSettings
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerGetAccountNotificationSettingsClosure2 : Function<ApiResponseModels.ResponseBase<UserNotificationSettings?>, Observable<Optional<UserNotificationSettings>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<UserNotificationSettings?>): Observable<Optional<UserNotificationSettings>> {
        return when (it.code) {
            // A null payload with code 200 or 0 still takes this branch and goes into Optional; a
            // code such as 401 fails with the message "401".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
