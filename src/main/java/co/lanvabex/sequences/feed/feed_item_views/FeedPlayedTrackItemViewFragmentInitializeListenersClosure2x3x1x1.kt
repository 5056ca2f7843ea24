/*
 * Error callback that closes the loading progress dialog, then shows a cancelable single-button
 * popup reporting that playlist creation failed; the Throwable is ignored.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog

internal class FeedPlayedTrackItemViewFragmentInitializeListenersClosure2x3x1x1(private var fragment: FeedPlayedTrackItemViewFragment) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        // Dismissed first so the spinner does not stay beneath the error popup.
        fragment.loadingProgressDialog.dismiss()
        // The context!! call at build throws if the fragment is detached when the error arrives.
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
