/*
 * Creates a playlist from the name entered in a popup and shows the fragment's loading dialog
 * while the request runs. The view model's createPlaylist stream is observed on the main thread.
 * On error, the loader is dismissed and an error popup is shown. On each emitted value, the loader
 * is dismissed and the selected user's playlists screen is pushed. The subscription is added to
 * the fragment's disposable container, so it is released along with that container.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.managers.AppRoutingManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class UserProfileFragmentShowCreatePlaylistPopupClosure(private val fragment: UserProfileFragment) : (String?) -> Unit {
    override fun invoke(newPlaylistName: String?) {
        fragment.loadingProgressDialog.show()

        // Null and empty names both fall back to the localized untitled string. A name made only
        // of spaces is kept as entered.
        var actualPlaylistTitle = newPlaylistName ?: ""
        if(actualPlaylistTitle.isEmpty()) {
            actualPlaylistTitle = fragment.getString(R.string.untitled)
        }

        // Both callbacks dismiss the loader before any further UI. The error popup needs the
        // fragment to be attached, because build is given context!!.
        fragment.playlistsViewModel.createPlaylist(actualPlaylistTitle)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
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
                }, onNext = {
                    fragment.loadingProgressDialog.dismiss()

                    AppRoutingManager.instance.addFragmentToNavigationStack(UserProfilePlaylistsFragment.getInitializationUrl(fragment.selectedUserId), R.id.fullFragmentContainer, Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)))
                }).addTo(fragment.disposableSubscription)
    }
}
