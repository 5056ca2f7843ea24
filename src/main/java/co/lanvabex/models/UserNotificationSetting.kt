/*
 * Pairs a numeric setting id with whether it is enabled; both must be given.
 */
package co.lanvabex.models

data class UserNotificationSetting(
    var id: Int,
    var enabled: Boolean
)
