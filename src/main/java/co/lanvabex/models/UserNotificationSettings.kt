/*
 * Tracks a user's on/off choice for each push notification category as a nullable list of
 * UserNotificationSetting entries matched by integer id. Two enums translate integer ids to named
 * kinds, and unknown ids map to NONE. isSettingActive reads the first matching entry.
 * updateSetting flips that entry in place, or creates the list if needed and appends a new entry.
 */
package co.lanvabex.models

data class UserNotificationSettings (
    var notificationSettings: MutableList<UserNotificationSetting>?
) {
    enum class PushNotificationMessageType(val typeId: Int) {
        NONE(0),
        POST_LIKE(1),
        POST_COMMENT(2),
        FAN_FOLLOWED(3),
        PLAYLIST_SOCIAL_JOINED(4),
        PLAYLIST_FOLLOWED(5),
        FRIEND_JOINED(6);

        companion object {
            /**
             * Scans every constant in turn, so an unknown id such as 9 yields NONE rather than
             * failing.
             */
            fun fromType(type: Int): PushNotificationMessageType {
                return values().firstOrNull { it.typeId == type } ?: NONE
            }
        }
    }

    enum class PushNotificationType(val typeId: Int) {
        NONE(0),
        PUSH_TYPE_SOCIAL(1),            // Social pushes
        PUSH_TYPE_FAN(2),               // Fan pushes
        PUSH_TYPE_FOLLOW_PLAYLIST(3),   // Follow playlist pushes
        PUSH_TYPE_FRIEND_JOIN(4);       // Friend join pushes

        companion object {
            fun fromType(type: Int): PushNotificationType {
                return values().firstOrNull { it.typeId == type } ?: NONE
            }
        }
    }

    fun isSettingActive(setting: PushNotificationType): Boolean {

        // A null list and a missing entry both read as disabled; if ids repeat, the first entry
        // wins.
        return notificationSettings
                ?.filter { it.id == setting.typeId }
                ?.map { it.enabled }
                ?.firstOrNull() ?: false
    }

    fun updateSetting(setting: PushNotificationType, enabled: Boolean) {

        val updatedSetting = notificationSettings?.firstOrNull { it.id == setting.typeId }

        if(updatedSetting == null) {
            if (notificationSettings == null) {
                notificationSettings = ArrayList()
            }

            notificationSettings?.add(UserNotificationSetting(setting.typeId, enabled))

        } else {
            updatedSetting.enabled = enabled
        }
    }
}
