/*
 * Handles a click on a profile suggestion by building a navigation stack from a multi-path of two
 * settings URLs: the default one and the CONNECT_SOCIAL one.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.settings.SettingsFragment
import co.lanvabex.sequences.settings.SettingsViewModel

internal class UserProfileFragmentInitializeSuggestionContainerInlinedLetLambda2(private val fragment: UserProfileFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Both callback arguments are ignored, and the stack's callback rebuilds the fragment's
        // suggestion container.
        AppRoutingManager.instance.createNavigationStack(AppRoutingManager.instance.generateMultiPath(SettingsFragment.getInitializationUrl(), SettingsFragment.getInitializationUrl(SettingsViewModel.SettingScreenType.CONNECT_SOCIAL)), false) { _, _ -> fragment.initializeSuggestionContainer()}
    }
}
