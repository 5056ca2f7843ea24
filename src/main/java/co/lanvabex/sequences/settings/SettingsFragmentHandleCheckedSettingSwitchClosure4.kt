/*
 * Success handler for a notification settings result that does nothing with the value, so whatever
 * it carries is dropped.
 */
package co.lanvabex.sequences.settings

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.UserNotificationSettings

internal object SettingsFragmentHandleCheckedSettingSwitchClosure4 : Function1<Optional<UserNotificationSettings>, Unit> {
    override fun invoke(optionalUserNotificationSettings: Optional<UserNotificationSettings>) {}
}
