/*
 * Converts a notification settings response into an observable: codes 200 and 0 both count as
 * success and emit the settings wrapped in Optional, while any other code fails with a Throwable
 * named by the code, such as "403".
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.UserNotificationSettings
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerUpdateAccountNotificationSettingsClosure2 : Function<ApiResponseModels.ResponseBase<UserNotificationSettings>, Observable<Optional<UserNotificationSettings>>> {
    override fun apply(t: ApiResponseModels.ResponseBase<UserNotificationSettings>): Observable<Optional<UserNotificationSettings>> {
        return when {
            t.code == 200 || t.code == 0 -> Observable.just(Optional(t.data))
            else -> Observable.error(Throwable(t.code.toString()))
        }
    }
}
