/*
 * Immutable payload of one received push message, built by FCMMessagingService.
 */
package co.lanvabex.global.services

import co.lanvabex.models.UserNotificationSettings.PushNotificationMessageType

data class PushNotification(val body: String, val dataId: String?, val type: PushNotificationMessageType)
