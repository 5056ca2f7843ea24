/*
 * Emits the playlist from the response wrapped in Optional when the code is 200 or 0; for every
 * other code the stream fails with a Throwable whose message is the code string.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerUpdatePlaylistClosure3 : Function<ApiResponseModels.ResponseBase<Playlist>, Observable<Optional<Playlist>>> {
    override fun apply(t: ApiResponseModels.ResponseBase<Playlist>): Observable<Optional<Playlist>> {
        return when {
            t.code == 200 || t.code == 0 -> Observable.just(Optional(t.data))
            else -> Observable.error(Throwable(t.code.toString()))
        }
    }
}
