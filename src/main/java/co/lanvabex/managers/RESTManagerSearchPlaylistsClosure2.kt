/*
 * Extracts the playlist list from a search response: code 200 or 0 emits the list as one item, and
 * any other code emits an error with the code as message.
 */
package co.lanvabex.managers

import co.lanvabex.models.PlaylistMeta
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerSearchPlaylistsClosure2: Function<ApiResponseModels.ResponseBase<List<PlaylistMeta>>, Observable<List<PlaylistMeta>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<PlaylistMeta>>): Observable<List<PlaylistMeta>> {
        return if (it.code != 200 && it.code != 0) {
            // For example, code 500 gives message "500".
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(it.data)
        }
    }
}
