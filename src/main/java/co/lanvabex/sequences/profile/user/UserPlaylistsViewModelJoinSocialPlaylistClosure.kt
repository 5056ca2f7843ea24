/*
 * Provides a function, such as one passed to flatMap, that ignores its incoming Optional and
 * fetches the full playlist for the stored id. Each non-empty result is saved to the local
 * database before being passed on. Errors and completion are forwarded to the emitter.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Playlist
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

internal class UserPlaylistsViewModelJoinSocialPlaylistClosure(
    val viewModel: UserPlaylistsViewModel,
    val playlistId: String
) : Function<Optional<Playlist>, Observable<Optional<Playlist>>> {
    /**
     * The inner it is the fetched Optional and hides this parameter; the fetch is tied to the view
     * model's disposables.
     */
    override fun apply(it: Optional<Playlist>): Observable<Optional<Playlist>> =
        Observable.create { emitter: ObservableEmitter<Optional<Playlist>> ->
            RESTManager.instance.getFullPlaylist(playlistId)
                .subscribeBy(
                    onError = { err ->
                        err.printStackTrace()

                        emitter.onError(err)
                    },
                    onComplete = { emitter.onComplete() },
                    onNext = {
                        it.value?.let { playlistVal ->
                            DBManager.instance.insertOrUpdateDocument(playlistVal)
                        }

                        emitter.onNext(it)
                    }
                )
                .addTo(viewModel.disposableSubscription)
        }
}
