/*
 * Handles a failure while adding a track by logging the throwable, then emitting
 * ERROR_TRACK_UNPARSABLE and completing, so subscribers receive one result instead of an error.
 */
package co.lanvabex.sequences.profile.user

import io.reactivex.ObservableEmitter

internal class UserPlaylistsViewModelAddTrackToPlaylistClosure1x1(private val emitter: ObservableEmitter<UserPlaylistsViewModel.PlaylistTrackAddResult>): Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
        emitter.onNext(UserPlaylistsViewModel.PlaylistTrackAddResult.ERROR_TRACK_UNPARSABLE)
        emitter.onComplete()
    }

}
