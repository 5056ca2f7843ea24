/*
 * Handles a click by opening a question popup with a text field for naming a new playlist.
 * Pressing create shows the fragment's loading dialog and asks the user playlists view model to
 * create the playlist, then handles results on the main thread. On success the tracks of the
 * playlist now held in playlistLiveData are copied into the new playlist and loading stops. On
 * failure loading stops and an error popup appears. The subscription is added to the fragment's
 * disposableSubscription.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Keeps only the fragment, and reads its strings, live data, view model and dialogs at click time,
 * so each click sees the fragment's state at that moment.
 */
internal class FeedFeelLikeItemViewFragmentInitializeListenersClosure2(private val fragment: FeedFeelLikeItemViewFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Both popups are built with fragment.context!!, so the fragment must be attached when
        // clicked. The body falls back to the i_feel_like string when playlistLiveData holds no
        // value.
        PopupDialog.PopupDialogBuilder()
                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY)
                .setTitle(fragment.getString(R.string.popup_title_playlist_create))
                .setBody(fragment.playlistLiveData.value?.title
                        ?: fragment.getString(R.string.i_feel_like))
                .setInputHint(fragment.getString(R.string.playlist_name_hint))
                .setCancelable(true)
                .setDismissButton(fragment.getString(R.string.cancel), null)
                .setActionButton(fragment.getString(R.string.create), { playlistName ->
                    //start a loading dialog
                    fragment.loadingProgressDialog.show()
                    // In onNext, it is the value emitted by createPlaylist. It is passed to
                    // updatePlaylist with the current sortedTracks, minus entries whose track is
                    // null: three items with one null track give two tracks.
                    this.fragment.viewModel.userPlaylistsViewModel.createPlaylist(playlistName.let {
                        //set a default playlist name if none is provided
                        if (playlistName.isNullOrEmpty())
                            // Null and empty names both become the untitled string, while a name
                            // such as "Road trip" passes through unchanged.
                            return@let fragment.getString(R.string.untitled)
                        return@let it
                    })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onError = {
                                        //stop loading
                                        fragment.loadingProgressDialog.dismiss()

                                        //show error
                                        PopupDialog
                                                .PopupDialogBuilder()
                                                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                                                .setTitle(fragment.getString(R.string.popup_title_playlist_create_error))
                                                .setBody(fragment.getString(R.string.popup_body_playlist_create_error))
                                                .setCancelable(true)
                                                .setDismissButton(fragment.getString(R.string.ok),null)
                                                .build(fragment.context!!)
                                                .show()
                                    },
                                    onNext = {
                                        //update playlist with tracks
                                        (this.fragment.playlistLiveData.value)?.let { value ->
                                            this.fragment.viewModel.userPlaylistsViewModel.updatePlaylist(it, value.sortedTracks
                                                        .mapNotNull { it.track }
                                                        .toList()
                                            )
                                        }

                                        //stop loading
                                        fragment.loadingProgressDialog.dismiss()

                                    }
                            ).addTo(this.fragment.disposableSubscription)
                })
                .build(fragment.context!!)
                .show()
    }
}
