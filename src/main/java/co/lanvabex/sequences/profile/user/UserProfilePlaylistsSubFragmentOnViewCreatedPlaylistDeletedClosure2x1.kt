/*
 * Deletes a playlist when invoked. It shows the fragment's loading dialog, then asks the view
 * model to delete the playlist using the id and owner id of the PlaylistMeta captured at
 * construction. It handles the result on the main thread. An error or a false result dismisses the
 * loader and shows the same single-button error popup. A true result only dismisses the loader.
 * The subscription is added to the fragment's disposableSubscription, so clearing that container
 * also ends this request.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.models.PlaylistMeta
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class UserProfilePlaylistsSubFragmentOnViewCreatedPlaylistDeletedClosure2x1(private val handler: ViewCreatedHandler, private val playlistMeta: PlaylistMeta) : (String?) -> Unit {
    override fun invoke(playlistId: String?) {
        // Each error and each emitted value below dismisses this dialog, so it stays up until the
        // request reports back.
        handler.fragment.loadingProgressDialog.show()
        // observeOn moves both callbacks onto the Android main thread, because they touch dialogs
        // and fragment resources.
        handler.fragment.viewModel.deletePlaylist(playlistMeta.id, playlistMeta.ownerId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    handler.fragment.loadingProgressDialog.dismiss()

                    it.printStackTrace()
                    PopupDialog.PopupDialogBuilder()
                            .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                            .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                            .setTitle(handler.fragment.getString(R.string.popup_title_playlist_delete_error))
                            .setBody(handler.fragment.getString(R.string.popup_body_playlist_delete_error))
                            .setCancelable(true)
                            .setDismissButton(handler.fragment.getString(R.string.ok), null)
                            .build(handler.fragment.context!!)
                            .show()
                }, onNext = {
                    handler.fragment.loadingProgressDialog.dismiss()

                    if (!it) {
                        // A false value is handled like an error and gets the same popup, so the
                        // user sees one message for both ways the deletion can fail.
                        PopupDialog.PopupDialogBuilder()
                                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                                .setTitle(handler.fragment.getString(R.string.popup_title_playlist_delete_error))
                                .setBody(handler.fragment.getString(R.string.popup_body_playlist_delete_error))
                                .setCancelable(true)
                                .setDismissButton(handler.fragment.getString(R.string.ok), null)
                                .build(handler.fragment.context!!)
                                .show()
                    }
                })
                .addTo(handler.fragment.disposableSubscription)
    }
}
