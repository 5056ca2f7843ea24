/*
 * Creates a playlist from a user-entered title, showing the fragment's loading dialog until the
 * view model's stream emits, and adds the subscription to the fragment's disposable container.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class CreatePlaylistHandler(val fragment: UserProfilePlaylistsSubFragment) :
        Function1<String?, Unit> {
    override operator fun invoke(title: String?) {
        // Open loading indicator
        fragment.loadingProgressDialog.show()
        // A null or empty title falls back to the localized untitled string, so createPlaylist
        // never gets an empty name.
        val playlistName = if (title.isNullOrEmpty()) fragment.getString(R.string.untitled) else title

        fragment.viewModel
                .createPlaylist(playlistName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = UserProfilePlaylistsSubFragmentShowCreatePlaylistPopupClosure1x1(this),
                        onNext = { fragment.loadingProgressDialog.dismiss() }
                ).addTo(fragment.disposableSubscription)
    }
}
