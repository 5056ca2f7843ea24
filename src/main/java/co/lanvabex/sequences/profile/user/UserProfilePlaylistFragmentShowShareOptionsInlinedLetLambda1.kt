/*
 * Runs when the option is picked. It takes the view model's current playlist, doing nothing if
 * there is none, and creates a playlist through playlistsViewModel under its title, or the
 * untitled string when the title is empty. The loading dialog shows while the request runs. It is
 * dismissed with an error popup on failure, or on each emitted playlist once the tracks are
 * written and the user's playlists reloaded from cache. The subscription is added to the
 * fragment's disposableSubscription.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

// "Create playlist" option of a generated playlist: saves it as a new playlist of the current user with the same title and tracks
class UserProfilePlaylistFragmentShowShareOptionsInlinedLetLambda1(private val fragment: UserProfilePlaylistFragment) : () -> Unit {

    override fun invoke() {
        val generatedPlaylist = fragment.viewModel.playlist.value ?: return
        // Entries without a track are dropped, so the new playlist can hold fewer tracks than the
        // source.
        val tracks = generatedPlaylist.sortedTracks.mapNotNull { it.track }

        fragment.loadingProgressDialog.show()
        // Tracks are captured before the request, so the copy holds the playlist as it was when
        // the option was picked. The results are observed on the main thread because both
        // callbacks touch dialogs.
        fragment.playlistsViewModel.createPlaylist(generatedPlaylist.title.ifEmpty { fragment.getString(R.string.untitled) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            fragment.loadingProgressDialog.dismiss()

                            PopupDialog.PopupDialogBuilder()
                                    .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                    .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_SINGLE)
                                    .setTitle(fragment.getString(R.string.popup_title_playlist_create_error))
                                    .setBody(fragment.getString(R.string.popup_body_playlist_create_error))
                                    .setCancelable(true)
                                    .setDismissButton(fragment.getString(R.string.ok), null)
                                    .build(fragment.context!!)
                                    .show()
                        },
                        onNext = { createdPlaylist ->
                            // Fill the new playlist with the generated tracks (local cache and server)
                            fragment.playlistsViewModel.updatePlaylist(createdPlaylist, tracks)
                            fragment.playlistsViewModel.loadUserPlaylistsFromCache()
                            fragment.loadingProgressDialog.dismiss()
                        }
                ).addTo(fragment.disposableSubscription)
    }
}
