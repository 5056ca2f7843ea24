package co.lanvabex.sequences.settings

import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager

/**
 * Callback taking a success flag. On true it pushes the settings screen for PUSH_NOTIFICATIONS
 * into settings_fragment_container, using slide_left and slide_right for both animation pairs and
 * SettingsFragmentHandleSelectedSettingClosure4x1 as the result delegate. On false it does
 * nothing.
 */
internal object SettingsFragmentHandleSelectedSettingClosure4 : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        if (success) {
            AppRoutingManager.instance.addFragmentToNavigationStack(path = SettingsFragment.getInitializationUrl(settingType = SettingsViewModel.SettingScreenType.PUSH_NOTIFICATIONS), fragmentContainerId = R.id.settings_fragment_container, slideInOut = Pair(Pair(first = R.anim.slide_left, second = R.anim.slide_right), Pair(first = R.anim.slide_left, second = R.anim.slide_right)), sharedElements = null, resultDelegate = SettingsFragmentHandleSelectedSettingClosure4x1)
        }
    }
}
