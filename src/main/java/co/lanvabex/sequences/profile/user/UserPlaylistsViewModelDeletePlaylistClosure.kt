/*
 * Runs an Observable source that removes a playlist from the user's view: the owner deletes it
 * through the REST manager, while anyone else only unfollows it. Each outcome goes to its own
 * callback object, which is given this closure and the emitter. Every REST subscription is added
 * to the view model's disposables, so it is disposed along with them.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.managers.AppManager
import co.lanvabex.managers.RESTManager
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class UserPlaylistsViewModelDeletePlaylistClosure(
    val viewModel: UserPlaylistsViewModel,
    val ownerId: String?,
    val playlistId: String
) : ObservableOnSubscribe<Boolean> {
    // Read as `model` by the emitter callbacks (DeletePlaylistEmitter)
    val model: UserPlaylistsViewModel get() = viewModel

    /**
     * Runs once per subscriber, so each subscription issues a new REST request.
     */
    override fun subscribe(createEmitter: ObservableEmitter<Boolean>) {
        try {
            // The owner deletes the playlist, anyone else only unfollows it
            if(ownerId == AppManager.instance.currentUserId) {
                // The delete callbacks are 1x1 for errors and 1x2 for results.
                RESTManager.instance.deletePlaylist(playlistId)
                    .subscribeBy(
                        onError = UserPlaylistsViewModelDeletePlaylistClosure1x1(this, createEmitter),
                        onNext = UserPlaylistsViewModelDeletePlaylistClosure1x2(this, createEmitter)
                    )
                    .addTo(viewModel.disposableSubscription)
            }
            else {
                // Passing false sets the playlist as not followed; the callbacks are 1x3 for
                // errors and 1x4 for results.
                RESTManager.instance.playlistSetFollowed(playlistId, false)
                    .subscribeBy(
                        onError = UserPlaylistsViewModelDeletePlaylistClosure1x3(this, createEmitter),
                        onNext = UserPlaylistsViewModelDeletePlaylistClosure1x4(this, createEmitter)
                    )
                    .addTo(viewModel.disposableSubscription)
            }

        } catch (e: Exception) {
            // Only exceptions thrown while starting the requests land here; stream errors go to
            // the onError callbacks instead.
            e.printStackTrace()
            createEmitter.onError(e)
            createEmitter.onComplete()
        }
    }
}

// The delete callbacks (…DeletePlaylistClosure1x1..1x4) receive this closure under this name
internal typealias DeletePlaylistEmitter = UserPlaylistsViewModelDeletePlaylistClosure
