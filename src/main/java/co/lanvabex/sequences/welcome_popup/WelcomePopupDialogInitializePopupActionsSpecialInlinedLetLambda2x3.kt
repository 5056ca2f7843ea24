/*
 * Error callback that logs the throwable's stack trace and closes the listener dialog's loading
 * progress dialog.
 */
package co.lanvabex.sequences.welcome_popup

internal class WelcomePopupDialogInitializePopupActionsSpecialInlinedLetLambda2x3(val listener: WelcomePopupDialogInitializePopupActionsClosure2) : (Throwable) -> Unit {
    override fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
        // Without this dismissal the progress dialog would stay open after the failed load.
        listener.dialog.loadingProgressDialog.dismiss()
    }
}

// PopupActionClickListener names this ChartPlaylistLoadErrorHandler
internal typealias ChartPlaylistLoadErrorHandler = WelcomePopupDialogInitializePopupActionsSpecialInlinedLetLambda2x3
