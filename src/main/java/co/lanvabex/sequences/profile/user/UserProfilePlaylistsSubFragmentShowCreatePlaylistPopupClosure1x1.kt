/*
 * Serves as the error callback when playlist creation fails. It hides the fragment's loading
 * dialog, then shows a cancelable, single-button error popup with the create-error title and body.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog

/**
 * Reaches the fragment only through the handler it is given.
 */
internal class UserProfilePlaylistsSubFragmentShowCreatePlaylistPopupClosure1x1 internal constructor(private val handler : CreatePlaylistHandler) : (Throwable) -> Unit  {
    override fun invoke(it: Throwable) {
        this.handler.fragment.loadingProgressDialog.dismiss()
        PopupDialog.PopupDialogBuilder()
                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                .setTitle(this.handler.fragment.getString(R.string.popup_title_playlist_create_error))
                .setBody(this.handler.fragment.getString(R.string.popup_body_playlist_create_error))
                .setCancelable(true)
                .setDismissButton(this.handler.fragment.getString(R.string.ok), null)
		.build(this.handler.fragment.context!!).show()
    }
}
