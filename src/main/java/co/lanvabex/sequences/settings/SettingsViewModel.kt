/*
 * Builds the ordered list of rows that a settings screen shows, picked by a screen type: section
 * headers, tappable options, switches that carry an on/off state, and a plain version label. A
 * caller passes the type to initializeWithType, which empties the backing list and refills it, and
 * then reads the result through settingItems. Switch states are copied once from singleton
 * managers and shared preferences while the list is built, so later changes there appear only
 * after initializeWithType runs again. The nested enums turn integer screen codes into screen
 * types and attach an icon resource to each option kind.
 */
package co.lanvabex.sequences.settings

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.ContactsSyncManager
import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.SharedPreferencesManager
import co.lanvabex.managers.SharedPreferencesManager.SharedPrefKey
import co.lanvabex.models.UserNotificationSettings

import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

/**
 * The context resolves every row title and description from string resources, and it does so only
 * while the list is being built.
 */
class SettingsViewModel(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) : ViewModel() {

    /**
     * This stays unset until initializeWithType runs, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var screenType: SettingScreenType

    private val mutableSettingItems = arrayListOf<SettingItem>()
    /**
     * The getter returns the backing list itself, typed as List, and not a copy. A reference kept
     * by a caller therefore sees the contents replaced by the next initializeWithType call.
     */
    val settingItems: List<SettingItem> get() = mutableSettingItems

    private val disposableSubscription = CompositeDisposable()

    /**
     * The list is cleared first, so calling this again replaces the rows instead of appending a
     * second set. The order of the add calls is the order in which the rows appear.
     */
    fun initializeWithType(type: SettingScreenType) {

        screenType = type
        mutableSettingItems.clear()

        when (screenType) {
            SettingScreenType.DEFAULT -> {

                // Social
                mutableSettingItems.add(SettingSection(context.getString(R.string.settings_section_social)))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_providers), SettingOptionType.MUSIC_PROVIDERS))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_connect_social), SettingOptionType.CONNECT_SOCIAL))

                // General
                mutableSettingItems.add(SettingSection(context.getString(R.string.settings_section_general)))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_push_notifications), SettingOptionType.PUSH_NOTIFICATIONS))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_tune_fork), SettingOptionType.TUNE_FORK))
                // The draw-on-top row appears only while the permission is missing. After the
                // permission is granted, the row disappears on the next rebuild.
                if (!PermissionManager.instance.hasPermission(PermissionManager.PermissionType.ON_TOP)) {
                    mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_ontop), SettingOptionType.ONTOP_PERMISSIONS))
                }

                // Spread the love
                mutableSettingItems.add(SettingSection(context.getString(R.string.settings_section_spread_the_love)))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_invite_facebook), SettingOptionType.INVITE_FACEBOOK_FRIENDS))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_share_app), SettingOptionType.SHARE_APP))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_rate_us), SettingOptionType.RATE_APP))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_website), SettingOptionType.VISIT_WEBSITE))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_feedback), SettingOptionType.FEEDBACK))

                // Legal
                mutableSettingItems.add(SettingSection(context.getString(R.string.settings_section_legal)))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_terms), SettingOptionType.VIEW_TERMS))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_copyright_policy), SettingOptionType.VIEW_COPYRIGHT_POLICY))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_privacy_policy), SettingOptionType.VIEW_PRIVACY_POLICY))
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_option_logout), SettingOptionType.LOGOUT))

                // This is a bare SettingItem, so an `is SettingOption` or `is SettingSection`
                // check does not match it. Formatting with Locale.US keeps the digits ASCII
                // whatever the device locale is, and gives "Version 3.0.1 (build: 30001)".
                mutableSettingItems.add(SettingItem(String.format(Locale.US, "Version %s (build: %d)", "3.0.1", 30001)))
            }

            // Each switch starts in the state of the matching ContactsSyncManager flag as read at
            // this moment. Toggling a switch does not feed back into the manager from here.
            SettingScreenType.CONNECT_SOCIAL -> {

                //
                // CONNECT SOCIAL
                //
                mutableSettingItems.add(SettingOptionSwitch(context.getString(R.string.settings_social_contacts), context.getString(R.string.settings_social_contacts_description), SettingOptionType.CONNECT_SOCIAL_CONTACTS, ContactsSyncManager.instance.contactSyncActive))
                mutableSettingItems.add(SettingOptionSwitch(context.getString(R.string.settings_social_facebook), context.getString(R.string.settings_social_facebook_description), SettingOptionType.CONNECT_SOCIAL_FACEBOOK, ContactsSyncManager.instance.facebookSyncActive))
            }

            SettingScreenType.PUSH_NOTIFICATIONS -> {

                //
                // PUSH NOTIFICATIONS
                //
                mutableSettingItems.add(SettingOptionSwitch(context.getString(R.string.settings_notifications_social_title), context.getString(R.string.settings_notifications_social_description), SettingOptionType.PUSH_NOTIFICATIONS_SOCIAL, AppManager.instance.accountNotificationSettings.isSettingActive(UserNotificationSettings.PushNotificationType.PUSH_TYPE_SOCIAL)
                )
                )
                mutableSettingItems.add(SettingOptionSwitch(context.getString(R.string.settings_notifications_fans_title), context.getString(R.string.settings_notifications_fans_description), SettingOptionType.PUSH_NOTIFICATIONS_FANS, AppManager.instance.accountNotificationSettings.isSettingActive(UserNotificationSettings.PushNotificationType.PUSH_TYPE_FAN)
                )
                )
                mutableSettingItems.add(SettingOptionSwitch(context.getString(R.string.settings_notifications_follow_playlist_title), context.getString(R.string.settings_notifications_follow_playlist_description), SettingOptionType.PUSH_NOTIFICATIONS_FOLLOW_PLAYLIST, AppManager.instance.accountNotificationSettings.isSettingActive(UserNotificationSettings.PushNotificationType.PUSH_TYPE_FOLLOW_PLAYLIST)
                )
                )
                mutableSettingItems.add(SettingOptionSwitch(context.getString(R.string.settings_notifications_friend_join_title), context.getString(R.string.settings_notifications_friend_join_description), SettingOptionType.PUSH_NOTIFICATIONS_FRIEND_JOIN, AppManager.instance.accountNotificationSettings.isSettingActive(UserNotificationSettings.PushNotificationType.PUSH_TYPE_FRIEND_JOIN)
                )
                )
            }

            // The setup row is always present. The equalizer switch and the disable row are added
            // only after the setup flag in preferences is true, so before setup the screen has
            // exactly one row.
            SettingScreenType.TUNE_FORK_SETUP -> {
                mutableSettingItems.add(SettingOption(context.getString(R.string.settings_tune_fork_setup), SettingOptionType.TUNE_FORK_SETUP))
                if (SharedPreferencesManager.instance.getBoolean(SharedPrefKey.PREFS_GARLATOR_WAS_SETUP)) {
                    // The switch's initial state comes from the stored equalizer preference, read
                    // once here.
                    mutableSettingItems.add(SettingOptionSwitch(context.getString(R.string.settings_tune_fork_equalizer), context.getString(R.string.settings_tune_fork_equalizer_description), SettingOptionType.TUNE_FORK_EQUALIZER_STATE, SharedPreferencesManager.instance.getBoolean(SharedPrefKey.PREFS_GARLATOR_EQ_ACTIVE)))
                    mutableSettingItems.add(SettingOption(context.getString(R.string.settings_tune_fork_disable), SettingOptionType.TUNE_FORK_DISABLE))
                }
            }

            else -> {
            }
        }
    }

    /**
     * Disposing the CompositeDisposable ends every subscription it holds. Under RxJava rules, any
     * disposable added after this point is disposed at once.
     */
    override fun onCleared() {
        super.onCleared()
        disposableSubscription.dispose()
    }


    //
    // ENUMS
    //
    enum class SettingScreenType constructor(val type: Int) {
        /**
         * These integers are the codes that fromType matches against.
         */
        DEFAULT(0),
        CONNECT_SOCIAL(1),
        PUSH_NOTIFICATIONS(2),
        TUNE_FORK_SETUP(3);

        companion object {
            /**
             * fromType scans the values in declaration order and returns the first one whose code
             * matches. An unknown code such as 7 or -1 falls back to DEFAULT instead of throwing.
             */
            fun fromType(type: Int): SettingScreenType {
                for (screenType in values()) {
                    if (screenType.type == type) {
                        return screenType
                    }
                }
                return DEFAULT
            }
        }
    }

    /**
     * An iconResource of 0 marks the option kinds used on the sub-screens. Those rows carry no
     * drawable, while each option on the default screen names its own icon.
     */
    enum class SettingOptionType constructor(val iconResource: Int) {
        MUSIC_PROVIDERS(R.drawable.setting_icon_providers),

        CONNECT_SOCIAL(R.drawable.setting_icon_social),
        CONNECT_SOCIAL_CONTACTS(0),
        CONNECT_SOCIAL_FACEBOOK(0),

        PUSH_NOTIFICATIONS(R.drawable.setting_icon_push),
        PUSH_NOTIFICATIONS_SOCIAL(0),
        PUSH_NOTIFICATIONS_FANS(0),
        PUSH_NOTIFICATIONS_FOLLOW_PLAYLIST(0),
        PUSH_NOTIFICATIONS_FRIEND_JOIN(0),

        TUNE_FORK(R.drawable.setting_icon_garlator),
        TUNE_FORK_SETUP(0),
        TUNE_FORK_EQUALIZER_STATE(0),
        TUNE_FORK_DISABLE(0),

        ONTOP_PERMISSIONS(R.drawable.setting_icon_ontop),
        INVITE_FACEBOOK_FRIENDS(R.drawable.setting_icon_invite_facebook),
        SHARE_APP(R.drawable.setting_icon_share),
        FEEDBACK(R.drawable.setting_icon_feedback),
        RATE_APP(R.drawable.setting_icon_rate),
        VISIT_WEBSITE(R.drawable.setting_icon_website),
        VIEW_TERMS(R.drawable.setting_icon_terms),
        VIEW_COPYRIGHT_POLICY(R.drawable.setting_icon_copyright_policy),
        VIEW_PRIVACY_POLICY(R.drawable.setting_icon_privacy_policy),
        LOGOUT(R.drawable.setting_icon_logout)
    }


    //
    // SETTING ITEMS
    //
    open class SettingItem internal constructor(val title: String)

    /**
     * A section adds no fields of its own, so it differs from a plain item only by its class.
     */
    class SettingSection internal constructor(title: String) : SettingItem(title)

    /**
     * The type tells a tap handler which action a row stands for, and it also supplies the row's
     * icon.
     */
    open class SettingOption internal constructor(title: String, val type: SettingOptionType) : SettingItem(title)

    /**
     * description defaults to an empty string, although every switch built above passes one
     * explicitly. checked is a var, so an existing item's state can be changed without rebuilding
     * the list.
     */
    class SettingOptionSwitch internal constructor(title: String, val description: String = "", type: SettingOptionType, var checked: Boolean) : SettingOption(title, type)
}
