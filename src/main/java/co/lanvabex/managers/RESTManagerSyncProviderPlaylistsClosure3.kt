/*
 * Emits the synced playlist list when the response code is 200 or 0, and otherwise emits an error
 * whose message is the numeric code as text.
 */
package co.lanvabex.managers

import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerSyncProviderPlaylistsClosure3: Function<ApiResponseModels.ResponseBase<List<Playlist>>, Observable<List<Playlist>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<Playlist>>): Observable<List<Playlist>> {
        return if (it.code != 200 && it.code != 0) {
            // For example, code 503 gives message "503".
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(it.data)
        }
    }
}
