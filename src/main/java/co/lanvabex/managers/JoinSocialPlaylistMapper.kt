/*
 * Unwraps a single-playlist response and wraps the data in Optional before emitting it;
 * non-success codes error instead.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object JoinSocialPlaylistMapper : Function<ResponseBase<Playlist>, Observable<Optional<Playlist>>> {
    override fun apply(it: ResponseBase<Playlist>): Observable<Optional<Playlist>> {
        return when(it.code) {
            // Both 200 and 0 mean success; any other code, e.g. 500, errors with the message
            // "500".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
