/*
 * Error callback for adding a track to a playlist. It prints the stack trace, hides the loading
 * dialog and shows a generic add-track error popup.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog

internal class UserProfilePlaylistsSubFragmentOnViewCreatedPlaylistSelectedClosure2x1(private val handler: ViewCreatedHandler) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
        handler.fragment.loadingProgressDialog.dismiss()

        // No cancelable flag or button layout is set here, so the builder's defaults apply.
        PopupDialog.PopupDialogBuilder()
                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                .setTitle(handler.fragment.getString(R.string.popup_title_playlist_add_track_error))
                .setBody(handler.fragment.getString(R.string.popup_body_playlist_add_track_error))
                .setDismissButton(handler.fragment.getString(R.string.ok), null)
                .build(handler.fragment.context!!)
                .show()
    }
}
