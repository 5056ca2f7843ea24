/*
 * Handles a click on the just-for-me feed item by logging a playlist-generation event and opening
 * a question popup whose input is prefilled with the shown playlist's title. Confirming starts
 * playlist creation through the user-playlists view model and observes the result on the main
 * thread. On success, the shown playlist's tracks are copied into the new playlist; on error, an
 * error popup is shown. A loading dialog stays open from confirmation until either outcome, and
 * the subscription is added to the fragment's disposable container.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog.PopupDialogBuilder
import co.lanvabex.global.utilities.AnalyticsLogger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Keeps only the fragment and reads its live data, dialogs, view model and disposables at click
 * time, not at construction.
 */
class FeedJust4MeItemViewFragmentInitializeListenersClosure4(private val fragment: FeedJust4MeItemViewFragment) :
        View.OnClickListener {

    override fun onClick(view: View?) {
        // Logged on every click, before the user confirms or cancels the popup.
        AnalyticsLogger.instance.logEvent(
                AnalyticsLogger.AnalyticsEvent.GENERATE_PLAYLIST.addParam(
                        "type",
                        "just4Me"
                )
        )

        PopupDialogBuilder()
                .setPopupType(PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
                .setCustomButtonLayout(PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                .setBodyType(PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY)
                .setTitle(fragment.getString(R.string.popup_title_playlist_create))
                .setBody(fragment.playlistLiveData.value?.title)
                .setInputHint(fragment.getString(R.string.playlist_name_hint))
                .setCancelable(true)
                .setDismissButton(fragment.getString(R.string.cancel), null)
                .setActionButton(fragment.getString(R.string.create)) {
                    // Shown before the request starts and dismissed in both onError and onNext.
                    fragment.loadingProgressDialog.show()

                    // A null or empty input falls back to the untitled string, so a cleared field
                    // still creates a named playlist.
                    val name = if (it.isNullOrEmpty()) fragment.getString(R.string.untitled) else it

                    // Callbacks run on the main thread because they show and dismiss dialogs.
                    fragment.viewModel.userPlaylistsViewModel
                            .createPlaylist(name)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onError = {
                                        fragment.loadingProgressDialog.dismiss()
                                        PopupDialogBuilder()
                                                .setPopupType(PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                                .setCustomButtonLayout(PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                                                .setTitle(fragment.getString(R.string.popup_title_playlist_create_error))
                                                .setBody(fragment.getString(R.string.popup_body_playlist_create_error))
                                                .setCancelable(true)
                                                .setDismissButton(fragment.getString(R.string.ok), null)
                                                .build(fragment.context!!)
                                                .show()
                                    },
                                    onNext = {
                                        // copy the tracks of the shown playlist into the newly created one
                                        val originalPlaylist = fragment.playlistLiveData.value
                                        if (originalPlaylist != null) {
                                            // The live data is read again here, at success time;
                                            // if its value is null then, the new playlist keeps no
                                            // copied tracks, and entries with a null track are
                                            // dropped.
                                            fragment.viewModel.userPlaylistsViewModel.updatePlaylist(
                                                    it,
                                                    originalPlaylist.sortedTracks.mapNotNull { it.track }.toList()
                                            )
                                        }
                                        fragment.loadingProgressDialog.dismiss()
                                    })
                            .addTo(fragment.disposableSubscription)
                }
                .build(fragment.context!!)
                .show()
    }

}
