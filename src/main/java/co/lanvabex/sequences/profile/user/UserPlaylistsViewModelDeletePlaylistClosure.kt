package co.lanvabex.sequences.profile.user

import co.lanvabex.managers.AppManager
import co.lanvabex.managers.RESTManager
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class UserPlaylistsViewModelDeletePlaylistClosure(
    val viewModel: UserPlaylistsViewModel,
    val ownerId: String,
    val playlistId: String
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(createEmitter: ObservableEmitter<Boolean>) {
        try {
            // The owner deletes the playlist, anyone else only unfollows it
            if(ownerId == AppManager.getInstance().getCurrentUserId()) {
                RESTManager.getInstance().deletePlaylist(playlistId)
                    .subscribeBy(
                        onError = UserPlaylistsViewModelDeletePlaylistClosure1x1(this, createEmitter),
                        onNext = UserPlaylistsViewModelDeletePlaylistClosure1x2(this, createEmitter)
                    )
                    .addTo(viewModel.disposableSubscription)
            }
            else {
                RESTManager.getInstance().playlistSetFollowed(playlistId, false)
                    .subscribeBy(
                        onError = UserPlaylistsViewModelDeletePlaylistClosure1x3(this, createEmitter),
                        onNext = UserPlaylistsViewModelDeletePlaylistClosure1x4(this, createEmitter)
                    )
                    .addTo(viewModel.disposableSubscription)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            createEmitter.onError(e)
            createEmitter.onComplete()
        }
    }
}
