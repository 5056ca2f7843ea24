/*
 * Unwraps a playlist-list response for flatMap; it mirrors AllPlaylistsMapper line for line.
 */
package co.lanvabex.managers

import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object PlaylistsForUserMapper : Function<ResponseBase<List<Playlist>>, Observable<List<Playlist>>> {
    override fun apply(it: ResponseBase<List<Playlist>>): Observable<List<Playlist>> {
        return when(it.code) {
            // 200 or 0 emits the list; 404 errors with the message "404".
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
