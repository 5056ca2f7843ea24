/*
 * Maps a playlist response to a single true when its code is 200 or 0, dropping the playlist; any
 * other code becomes an error.
 */
package co.lanvabex.managers

import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerPlaylistSetFollowedClosure2: Function<ApiResponseModels.ResponseBase<Playlist>, Observable<Boolean>> {
    override fun apply(it: ApiResponseModels.ResponseBase<Playlist>): Observable<Boolean> {
        return if (it.code != 200 && it.code != 0) {
            // The message is just the code, e.g. 500 gives "500".
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(true)
        }
    }
}
