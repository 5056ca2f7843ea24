/*
 * Reacts to a failed playlist creation by hiding the loading dialog that PlaylistNameHandler
 * opened and showing an error popup with a single OK button.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog

class PlaylistCreateErrorHandler(
    private val nameHandler: PlaylistNameHandler
) : (Throwable) -> Unit {

    /**
     * The throwable is ignored, so every failure shows the same title and body text.
     */
    override fun invoke(_e: Throwable) {
        // The fragment is reached through the name handler and its CreatePlaylistAction.
        this.nameHandler.action.listener.fragment.let { fragment ->
            fragment.loadingProgressDialog.dismiss()
            PopupDialog.PopupDialogBuilder()
                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                .setTitle(fragment.getString(R.string.popup_title_playlist_create_error))
                .setBody(fragment.getString(R.string.popup_body_playlist_create_error))
                .setCancelable(true)
                .setDismissButton(fragment.getString(R.string.ok), null)
                .build(fragment.context!!)
                .show()
        }
    }
}
