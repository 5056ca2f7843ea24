/*
 * Handles a failed add-to-playlist request from search results by logging the error, closing the
 * loading dialog and showing an error popup.
 */
package co.lanvabex.sequences.search

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog

internal class SearchFragmentSearchAdapterDelegateOnAddToPlaylistClickedClosure1x1(private val delegate: SearchFragmentSearchAdapterDelegateClosure) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
        // Closes the progress dialog first so it does not stay on screen behind the error popup.
        delegate.fragment.loadingProgressDialog.dismiss()

        // The `!!` on the fragment's context throws NullPointerException if the fragment is no
        // longer attached.
        PopupDialog.PopupDialogBuilder()
            .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
            .setTitle(delegate.fragment.getString(R.string.popup_title_playlist_add_track_error))
            .setBody(delegate.fragment.getString(R.string.popup_body_playlist_add_track_error))
            .setDismissButton(delegate.fragment.getString(R.string.ok), null)
            .build(delegate.fragment.context!!)
            .show()
    }
}
