/*
 * Error callback for failed playlist creation: it dismisses the fragment's loading dialog and
 * shows a cancelable error popup with a single OK button. The Throwable is not inspected, so every
 * failure shows the same message.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog

internal class FeedLikedTrackItemViewFragmentInitializeListenersClosure2x3x1x1(
        private val outer: FeedLikedTrackItemViewFragmentInitializeListenersClosure2) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        val fragment = outer.fragment
        // The progress dialog is dismissed first, so it does not stay open over the error popup.
        fragment.loadingProgressDialog.dismiss()

        PopupDialog.PopupDialogBuilder()
                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                .setTitle(fragment.getString(R.string.popup_title_playlist_create_error))
                .setBody(fragment.getString(R.string.popup_body_playlist_create_error))
                .setCancelable(true)
                .setDismissButton(fragment.getString(R.string.ok), null)
                .build(fragment.context!!).show()
    }
}
