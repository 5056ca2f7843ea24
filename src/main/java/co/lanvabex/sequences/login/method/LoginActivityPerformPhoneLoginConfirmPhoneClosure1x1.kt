/*
 * Handles a failed phone login for the confirm-phone closure: it prints the stack trace, dismisses
 * the activity's loader and shows the generic login error popup.
 */
package co.lanvabex.sequences.login.method

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog

/**
 * Implements (Throwable) -> Unit so it can be passed as an error callback; it reaches the screen
 * through the closure's activity.
 */
internal class LoginActivityPerformPhoneLoginConfirmPhoneClosure1x1(private val confirmPhone: LoginActivityPerformPhoneLoginConfirmPhoneClosure) : (Throwable) -> Unit {
    override fun invoke(authErr: Throwable) {
        authErr.printStackTrace()
        confirmPhone.activity.loadLoginProgress.dismiss()

        PopupDialog.PopupDialogBuilder()
                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                .setTitle(confirmPhone.activity.getString(R.string.popup_title_login_error))
                .setBody(confirmPhone.activity.getString(R.string.popup_body_login_error))
                .setDismissButton(confirmPhone.activity.getString(R.string.ok), null)
                .build(confirmPhone.activity)
                .show()
    }
}
