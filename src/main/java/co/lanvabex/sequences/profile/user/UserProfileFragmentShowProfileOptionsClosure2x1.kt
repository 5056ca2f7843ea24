/*
 * Reports the selected profile user with the comment entered in a popup, then shows a
 * single-button text notification confirming the report.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog

internal class UserProfileFragmentShowProfileOptionsClosure2x1(private val fragment: UserProfileFragment) : (String?) -> Unit {
    override fun invoke(selectedUserComment: String?) {
        // A null comment is sent as "-", while an empty string is sent unchanged. The confirmation
        // appears right after reportUser returns, without waiting for any result. Its OK button
        // gets an empty action, and building the popup requires an attached fragment context.
        fragment.viewModel.reportUser(selectedUserComment ?: "-")
        PopupDialog.PopupDialogBuilder()
                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_NOTIFICATION)
                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_TEXT_BODY)
                .setTitle(fragment.getString(R.string.popup_title_user_reported))
                .setBody(fragment.getString(R.string.popup_body_user_reported))
                .setCancelable(true)
                .setDismissButton(fragment.getString(R.string.ok)) { }
                .build(fragment.context!!)
                .show()
    }
}
