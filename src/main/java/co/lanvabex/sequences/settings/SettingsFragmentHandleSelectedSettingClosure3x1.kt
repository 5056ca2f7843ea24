package co.lanvabex.sequences.settings

import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager

internal object SettingsFragmentHandleSelectedSettingClosure3x1 : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        if (success) {
            AppRoutingManager.getInstance().addFragmentToNavigationStack(url = SettingsFragment.getInitializationUrl(screenType = SettingsViewModel.SettingScreenType.PUSH_NOTIFICATIONS), containerId = R.id.settings_fragment_container, animations = Pair(Pair(first = R.anim.slide_left, second = R.anim.slide_right), Pair(first = R.anim.slide_left, second = R.anim.slide_right)), initializationBundle = null, onInitializationCompleted = {})
        }
    }
}
