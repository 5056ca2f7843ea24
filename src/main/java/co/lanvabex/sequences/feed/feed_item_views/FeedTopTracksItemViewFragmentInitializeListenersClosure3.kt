/*
 * Handles a tap that starts creating a playlist from the top-tracks feed item. It logs an
 * analytics event, then shows a two-button question popup with a text field. The body holds a
 * localized default name with today's date, and the create button's handler gets this listener,
 * whose internal field gives it the fragment.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class FeedTopTracksItemViewFragmentInitializeListenersClosure3(internal val fragment: FeedTopTracksItemViewFragment): View.OnClickListener {

    override fun onClick(view: View?) {
        AnalyticsLogger.instance.logEvent(
            AnalyticsLogger.AnalyticsEvent.GENERATE_PLAYLIST
                .addParam("type", "topTracks")
        )
        // Produces a hyphen-joined day, month and four-digit year in the device locale, which
        // fills the placeholder in the body format string.
        val nameFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val playlistNamePopup = PopupDialog.PopupDialogBuilder()
            .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
            .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
            .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY)
            .setTitle(fragment.getString(R.string.popup_title_playlist_create))

        playlistNamePopup
            .setBody(String.format(fragment.getString(R.string.feed_top_tracks_playlist_name_date_format), nameFormat.format(Date())))
            .setInputHint(fragment.getString(R.string.playlist_name_hint))
            .setCancelable(true)
            .setDismissButton(fragment.getString(R.string.cancel), null)
            .setActionButton(fragment.getString(R.string.create), FeedTopTracksItemViewFragmentInitializeListenersClosure3x1(this))
            .build(fragment.context!!)
            .show()
    }
}
