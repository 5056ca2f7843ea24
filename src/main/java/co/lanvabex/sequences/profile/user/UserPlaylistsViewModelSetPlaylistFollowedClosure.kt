/*
 * Toggles whether a playlist is followed as an RxJava source that emits the server's Boolean
 * reply. On follow, it fetches the full playlist, stores it locally marked as followed, then bumps
 * the count and tells the server. On unfollow, it deletes the local copy and lowers the count
 * first, then tells the server. Every inner subscription is tied to the view model's disposables,
 * and errors pass to the emitter.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Playlist
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.dizitart.no2.objects.filters.ObjectFilters
/**
 * Runs its work only when something subscribes to an Observable built from it, once per
 * subscription.
 */
internal class UserPlaylistsViewModelSetPlaylistFollowedClosure(
    val viewModel: UserPlaylistsViewModel,
    val follow: Boolean,
    val playlistId: String
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // The follow branch needs the full playlist from the server before it can store it; the
        // unfollow branch only needs the id.
        if(follow) {
            RESTManager.instance.getFullPlaylist(playlistId)
                .subscribeBy(
                    onError = { err ->
                        err.printStackTrace()
                        emitter.onError(err)
                    },
                    onNext = { orPlaylist ->
                        orPlaylist.value?.let { follPlaylist ->
                            follPlaylist.isFollowed = true

                            // Runs only when the fetched result holds a playlist, so an empty
                            // result skips the store but still changes the count and calls the
                            // server.
                            DBManager.instance.insertOrUpdateDocument(follPlaylist)
                        }

                        viewModel.playlistCount.postValue((viewModel.playlists.value?.size ?: 0) + 1L)

                        RESTManager.instance.playlistSetFollowed(playlistId, follow)
                            .subscribeBy(
                                onError = { err ->
                                    err.printStackTrace()
                                    emitter.onError(err)
                                },
                                onNext = { res -> emitter.onNext(res) }
                            )
                            .addTo(viewModel.disposableSubscription)
                    }
                )
                .addTo(viewModel.disposableSubscription)
        }
        else {
            // Deletes every stored Playlist whose id field equals playlistId.
            DBManager.instance.removeDocuments(Playlist::class.java, ObjectFilters.eq("id", playlistId))
            // Like the follow branch, this derives the count from the current list size, not from
            // playlistCount, so 5 playlists post 4 and a null list posts -1.
            viewModel.playlistCount.postValue((viewModel.playlists.value?.size ?: 0) - 1L)

            // The local delete and count change above have already happened whatever this call
            // returns.
            RESTManager.instance.playlistSetFollowed(playlistId, follow)
                .subscribeBy(
                    onError = { err ->
                        err.printStackTrace()
                        emitter.onError(err)
                    },
                    onNext = { res -> emitter.onNext(res) }
                )
                .addTo(viewModel.disposableSubscription)
        }
    }
}
