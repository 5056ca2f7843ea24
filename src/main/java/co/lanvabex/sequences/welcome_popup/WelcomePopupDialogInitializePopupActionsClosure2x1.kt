/*
 * Stateless singleton callback that prints each received throwable's stack trace and takes no
 * other action.
 */
package co.lanvabex.sequences.welcome_popup

internal object WelcomePopupDialogInitializePopupActionsClosure2x1 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}

// PopupActionClickListener names this PanelPopupClickErrorHandler
internal typealias PanelPopupClickErrorHandler = WelcomePopupDialogInitializePopupActionsClosure2x1
