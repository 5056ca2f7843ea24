package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.UserNotificationSettings
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerGetAccountNotificationSettingsClosure2 : n<ApiResponseModels.ResponseBase<UserNotificationSettings?>, k<Optional<UserNotificationSettings>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<UserNotificationSettings?>): k<Optional<UserNotificationSettings>> {
        return when (it.code) {
            200, 0 -> k.just(Optional(it.data))
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
