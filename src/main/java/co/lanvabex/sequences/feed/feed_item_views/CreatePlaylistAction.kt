/*
 * Starts playlist generation from the around-me selection: it logs an analytics event, then shows
 * a question popup with a text input whose value goes to PlaylistNameHandler. That handler reaches
 * back through this action for the fragment and for selectedClusterSize, which
 * PlaylistCreatedHandler later uses to choose which tracks to add.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CreatePlaylistAction(
    val listener: FeedAroundMeItemViewFragmentInitializeListenersClosure4,
    val selectedClusterSize: Int
) : () -> Unit {
    override fun invoke() {
        AnalyticsLogger.instance
            .logEvent(
                AnalyticsLogger.AnalyticsEvent.GENERATE_PLAYLIST.addParam(
                    "type",
                    "aroundMe"
                )
            )

        // Today's date, day-month-year in the default locale, fills the format string used as the
        // popup body, so the suggested name carries the creation day.
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

        PopupDialog.PopupDialogBuilder()
            .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
            .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
            .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY)
            .setInputHint(this.listener.fragment.getString(R.string.playlist_name_hint))
            .setTitle(this.listener.fragment.getString(R.string.popup_title_playlist_create))
            .setBody(
                String.format(
                    this.listener.fragment.context!!.getString(R.string.feed_around_me_playlist_name_date_format),
                    dateFormat.format(Date())
                )
            )
            .setCancelable(true)
            .setDismissButton(this.listener.fragment.getString(R.string.cancel), null)
            .setActionButton(this.listener.fragment.getString(R.string.create), PlaylistNameHandler(this))
            .build(this.listener.fragment.context!!)
            .show()
    }
}
