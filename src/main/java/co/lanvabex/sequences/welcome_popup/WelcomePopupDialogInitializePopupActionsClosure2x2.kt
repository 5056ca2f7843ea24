/*
 * Stateless singleton success callback that accepts an optional popup content value and discards
 * it, so a successful result causes no side effect.
 */
package co.lanvabex.sequences.welcome_popup

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.PanelContentPopup

internal object WelcomePopupDialogInitializePopupActionsClosure2x2 : (Optional<PanelContentPopup>) -> Unit {
    override fun invoke(it: Optional<PanelContentPopup>) {
        // The result is ignored.
    }
}

// PopupActionClickListener names this PanelPopupClickNextHandler
internal typealias PanelPopupClickNextHandler = WelcomePopupDialogInitializePopupActionsClosure2x2
