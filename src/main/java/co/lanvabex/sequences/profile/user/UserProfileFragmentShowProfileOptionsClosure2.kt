/*
 * Shows a cancelable question popup with a multiline text field, letting the user cancel or submit
 * a report about the profile shown in the fragment.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.dialogs.popup.PopupDialog.PopupDialogBuilder.BasePopupDialogType
import co.lanvabex.global.dialogs.popup.PopupDialog.PopupDialogBuilder.PopupDialogBodyType
import co.lanvabex.global.dialogs.popup.PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout

/**
 * As a () -> Unit it can be passed as a plain callback, and it keeps the fragment to read strings
 * and its context when run.
 */
internal class UserProfileFragmentShowProfileOptionsClosure2(val fragment: UserProfileFragment) : () -> Unit {
    override fun invoke() {
        // Cancel gets no listener; Report hands the fragment to
        // UserProfileFragmentShowProfileOptionsClosure2x1, and the `!!` throws if the fragment has
        // no context.
        PopupDialog.PopupDialogBuilder()
            .setPopupType(BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
            .setCustomButtonLayout(PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
            .setBodyType(PopupDialogBodyType.POPUP_INPUT_BODY_MULTILINE)
            .setInputHint(fragment.getString(R.string.user_profile_report_input_hint))
            .setTitle(fragment.getString(R.string.popup_title_user_report))
            .setCancelable(true)
            .setDismissButton(fragment.getString(R.string.cancel), null)
            .setActionButton(fragment.getString(R.string.report), UserProfileFragmentShowProfileOptionsClosure2x1(fragment))
            .build(fragment.context!!).show()
    }
}
