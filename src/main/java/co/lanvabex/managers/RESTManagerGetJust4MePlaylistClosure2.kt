/*
 * Maps a server reply that carries a playlist to a one-item stream of that playlist wrapped in
 * Optional, or to an error stream when the code is not a success.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerGetJust4MePlaylistClosure2 : Function<ApiResponseModels.ResponseBase<Playlist>, Observable<Optional<Playlist>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<Playlist>): Observable<Optional<Playlist>> {
        return when (it.code) {
            // Codes 200 and 0 both succeed; any other code, such as 401, fails with the message
            // "401".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
