/*
 * Handles the outcome of adding a track to a playlist. The loading dialog is dismissed first for
 * every result, null included, and only then is an error popup chosen.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog

internal class UserProfilePlaylistsSubFragmentOnViewCreatedPlaylistSelectedClosure2x2(private val handler: ViewCreatedHandler) : (UserPlaylistsViewModel.PlaylistTrackAddResult?) -> Unit {
    override fun invoke(result: UserPlaylistsViewModel.PlaylistTrackAddResult?) {
        handler.fragment.loadingProgressDialog.dismiss()

        // Only ERROR_TRACK_EXISTS gets its own body text. Null and every value not listed fall to
        // the empty else branch and show no popup.
        when (result) {
            UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_TRACK_EXISTS -> PopupDialog.PopupDialogBuilder()
                    .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                    .setTitle(handler.fragment.getString(R.string.popup_title_playlist_add_track_error))
                    .setBody(handler.fragment.getString(R.string.popup_body_playlist_add_track_exists_error))
                    .setDismissButton(handler.fragment.getString(R.string.ok), null)
                    .build(handler.fragment.context!!)
                    .show()

            // The unparsable and unknown cases share one branch, so they show identical popups
            // with the generic body.
            UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_TRACK_UNPARSABLE,
            UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_UNKNOWN -> PopupDialog.PopupDialogBuilder()
                    .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                    .setTitle(handler.fragment.getString(R.string.popup_title_playlist_add_track_error))
                    .setBody(handler.fragment.getString(R.string.popup_body_playlist_add_track_error))
                    .setDismissButton(handler.fragment.getString(R.string.ok), null)
                    .build(handler.fragment.context!!)
                    .show()

            else -> {}
        }
    }
}
