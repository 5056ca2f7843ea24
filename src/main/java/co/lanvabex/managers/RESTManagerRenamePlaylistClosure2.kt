/*
 * Validates a rename-playlist response: on code 200 or 0 it emits the returned playlist inside
 * Optional, and on any other code it emits an error naming the code.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerRenamePlaylistClosure2 : Function<ApiResponseModels.ResponseBase<Playlist>, Observable<Optional<Playlist>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<Playlist>): Observable<Optional<Playlist>> {
        return if (it.code != 200 && it.code != 0) {
            // For example, code 404 produces a Throwable whose message is "404".
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(Optional(it.data))
        }
    }
}
