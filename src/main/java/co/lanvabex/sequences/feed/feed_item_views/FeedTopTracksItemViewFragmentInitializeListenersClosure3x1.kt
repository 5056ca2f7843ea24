/*
 * Handles the name entered for a new playlist. It shows a loading dialog and asks the user
 * playlists view model to create the playlist. For each playlist emitted, it stores the post's
 * tracks in it and then dismisses the dialog; on error it dismisses the dialog and shows a
 * single-button error popup. The subscription is added to the fragment's disposableSubscription.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.models.Track

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class FeedTopTracksItemViewFragmentInitializeListenersClosure3x1(
    private val listener: FeedTopTracksItemViewFragmentInitializeListenersClosure3
) : (String?) -> Unit {

    override fun invoke(name: String?) {
        listener.fragment.loadingProgressDialog.show()
        // A null or empty name falls back to the untitled string.
        val playlistName = if (!name.isNullOrEmpty()) name else listener.fragment.getString(R.string.untitled)
        // Results are observed on the main thread because both callbacks work with dialogs.
        listener.fragment.viewModel.userPlaylistsViewModel.createPlaylist(playlistName)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { playlist ->
                    @Suppress("UNCHECKED_CAST")
                    val tracks = listener.fragment.data.generatedData as List<Track>?

                    if (tracks != null) {
                        listener.fragment.viewModel.userPlaylistsViewModel.updatePlaylist(playlist, tracks)
                    }
                    listener.fragment.loadingProgressDialog.dismiss()
                },
                onError = { throwable ->

                    listener.fragment.loadingProgressDialog.dismiss()

                    val popupBuilder = PopupDialog.PopupDialogBuilder()
                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                        .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                        .setTitle(listener.fragment.getString(R.string.popup_title_playlist_create_error))
                        .setBody(listener.fragment.getString(R.string.popup_body_playlist_create_error))
                        .setCancelable(true)
                        .setDismissButton(listener.fragment.getString(R.string.ok), null)
                    popupBuilder.build(listener.fragment.context!!).show()
                }
            )
            .addTo(listener.fragment.disposableSubscription)
    }
}
