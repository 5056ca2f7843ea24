/*
 * When the optional popup holds a value, stores its fetch time and shows it as a pop-in dialog on
 * the routing stack; an empty value does nothing.
 */
package co.lanvabex.sequences.main

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.PanelContentPopup
import co.lanvabex.sequences.welcome_popup.WelcomePopupDialog

import java.util.Date

internal object MainActivityInitializeSequenceClosure3 : Function1<Optional<PanelContentPopup>, Unit> {
    override fun invoke(popupValue: Optional<PanelContentPopup>) {
        val popup = popupValue.value
        if (popup != null) {
            // Uses the popup timestamp, or now when null, in whole seconds: 1500 ms becomes 1.
            AppManager.instance.lastPopupFetch = ((popup.timestamp ?: Date()).time / 1000)
            AppRoutingManager.instance.showDialogOnStack(
                    WelcomePopupDialog.getInitializationUrl(popup),
                    AppRoutingManager.RoutingDialogContainer.RoutingDialogStyle.ROUTING_DIALOG_STYLE_POPIN,
                    { _, _ -> }
            )
        }
    }
}
