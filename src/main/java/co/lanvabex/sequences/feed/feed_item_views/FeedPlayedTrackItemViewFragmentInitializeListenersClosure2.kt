/*
 * Builds and shows a bottom option sheet when the played-track feed item is clicked. The sheet
 * takes its title from a string resource, and its description and header image from the item's
 * generated Track when that data is present. An add-to-playlist action is always added, handled by
 * its own listener class. A generate-playlist action is added only when the fragment's related
 * playlist has tracks; it logs an analytics event, asks for a name in a popup, creates the
 * playlist through the view model and then fills it with the related tracks. The fragment's
 * default share actions go on last, just before the sheet is shown.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.dialogs.popup.PopupDialog.PopupDialogBuilder.BasePopupDialogType
import co.lanvabex.global.dialogs.popup.PopupDialog.PopupDialogBuilder.PopupDialogBodyType
import co.lanvabex.global.dialogs.popup.PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.utilities.AnalyticsLogger.AnalyticsEvent
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.models.Track
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

class FeedPlayedTrackItemViewFragmentInitializeListenersClosure2(internal val fragment: FeedPlayedTrackItemViewFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // launch bottom sheet
        val optionsSheet = BottomOptionSheet()
        optionsSheet.setSheetTitle(fragment.getString(R.string.feed_item_share_option_title))

        (fragment.data.generatedData as Track?)?.let {
            optionsSheet.setSheetDescription(it.fullTrackName)
            optionsSheet.setSheetHeaderImageUrl(it.artworkUrl)
        }

        // add action for 'add to playlist'
        optionsSheet.addAction(
            fragment.getString(R.string.feed_item_share_option_add_to_playlist),
            R.drawable.icon_option_add_to_playlist,
            FeedPlayedTrackItemViewFragmentInitializeListenersClosure2x2(this)
        )

        // add action for generate playlist
        if (!fragment.relatedTracksPlaylist?.playlistTracks.isNullOrEmpty()) {
            // This action exists only when relatedTracksPlaylist is non-null and holds at least
            // one track, because a null playlist makes the null-safe chain yield null, which
            // isNullOrEmpty treats as empty.
            optionsSheet.addAction(
                fragment.getString(R.string.feed_item_share_option_create_playlist),
                R.drawable.icon_option_generate_playlist
            ) {
                AnalyticsLogger.instance
                    .logEvent(
                        AnalyticsEvent.GENERATE_PLAYLIST
                            .addParam("type", "playedTrackRelated")
                    )

                // The popup uses an input body, seeded with the related playlist's title as body
                // text; its dismiss button has no listener, so cancelling only closes it.
                PopupDialog.PopupDialogBuilder()
                    .setPopupType(BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
                    .setCustomButtonLayout(PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                    .setBodyType(PopupDialogBodyType.POPUP_INPUT_BODY)
                    .setTitle(fragment.getString(R.string.popup_title_playlist_create))
                    .setBody(fragment.relatedTracksPlaylist?.title)
                    .setInputHint(fragment.getString(R.string.playlist_name_hint))
                    .setCancelable(true)
                    .setDismissButton(fragment.getString(R.string.cancel), null)
                    .setActionButton(fragment.getString(R.string.create),
                        { name: String? ->
                            fragment.loadingProgressDialog.show()
                            // A null or empty name falls back to the "untitled" string, so
                            // clearing the field still creates a playlist with that name.
                            val playlistName = if (name.isNullOrEmpty()) {
                                fragment.getString(R.string.untitled)
                            } else {
                                name
                            }
                            // Results are observed on the main thread because both callbacks touch
                            // the fragment's dialogs; errors go to a separate handler class that
                            // is given the fragment.
                            val createPlaylist = fragment.viewModel.userPlaylistsViewModel
                                .createPlaylist(playlistName)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                    onError = FeedPlayedTrackItemViewFragmentInitializeListenersClosure2x3x1x1(fragment),
                                    onNext = { playlist ->
                                        fragment.relatedTracksPlaylist?.let {
                                            // The new playlist is updated with the related
                                            // playlist's sortedTracks, skipping entries whose
                                            // track is null; if relatedTracksPlaylist is null by
                                            // then, no update runs but the loader is still
                                            // dismissed.
                                            fragment.viewModel.userPlaylistsViewModel.updatePlaylist(playlist, it.sortedTracks.mapNotNull { it.track }
                                            )
                                        }

                                        fragment.loadingProgressDialog.dismiss()
                                    }
                                )
                            // The subscription is registered with the fragment's
                            // disposableSubscription rather than left untracked.
                            fragment.disposableSubscription.add(createPlaylist)
                        }).build(fragment.context!!).show()
            }
        }

        // The default share actions are added after the playlist actions.
        fragment.setDefaultBottomSheetShareActions(optionsSheet)
        // The sheet is shown with fragmentManager, or with childFragmentManager when that is null.
        optionsSheet.show(fragment.fragmentManager ?: fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
    }
}
