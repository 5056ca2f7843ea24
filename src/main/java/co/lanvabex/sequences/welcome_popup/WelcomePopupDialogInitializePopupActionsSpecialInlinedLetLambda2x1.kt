/*
 * Error callback holding a listener; on failure it prints the throwable's stack trace, then
 * dismisses the loading progress dialog reached through the listener's dialog.
 */
package co.lanvabex.sequences.welcome_popup

internal class WelcomePopupDialogInitializePopupActionsSpecialInlinedLetLambda2x1(val listener: WelcomePopupDialogInitializePopupActionsClosure2) : (Throwable) -> Unit {
    override fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
        listener.dialog.loadingProgressDialog.dismiss()
    }
}

// PopupActionClickListener names this PlaylistLoadErrorHandler
internal typealias PlaylistLoadErrorHandler = WelcomePopupDialogInitializePopupActionsSpecialInlinedLetLambda2x1
