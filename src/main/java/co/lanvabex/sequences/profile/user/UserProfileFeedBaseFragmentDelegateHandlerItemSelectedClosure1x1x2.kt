/*
 * Success handler whose body has no statements, so a finished load causes no visible change.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.PanelContentMusic

object UserProfileFeedBaseFragmentDelegateHandlerItemSelectedClosure1x1x2 : (Optional<PanelContentMusic>) -> Unit {

    // The loaded result is not used.
    override fun invoke(it: Optional<PanelContentMusic>) {

    }
}
