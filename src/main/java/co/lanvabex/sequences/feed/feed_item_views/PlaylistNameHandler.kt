/*
 * Takes the name typed into the create-playlist popup, shows a loading dialog and asks the view
 * model to create the playlist. Each emitted playlist goes to PlaylistCreatedHandler and an error
 * goes to PlaylistCreateErrorHandler.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class PlaylistNameHandler(
    val action: CreatePlaylistAction
) : (String?) -> Unit {
    override fun invoke(name: String?) {
        this.action.listener.fragment.let { fragment ->
            fragment.loadingProgressDialog.show()
            fragment.viewModel.userPlaylistsViewModel.createPlaylist(
                if (name.isNullOrEmpty()) this.action.listener.fragment.getString(R.string.untitled) else name
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = PlaylistCreateErrorHandler(this),
                    onNext = PlaylistCreatedHandler(this)
                )
                .addTo(this.action.listener.fragment.disposableSubscription)
        }
    }
}
