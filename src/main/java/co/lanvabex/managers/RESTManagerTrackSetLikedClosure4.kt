/*
 * Emits the track from the response wrapped in Optional when the code equals 200 or 0; any other
 * code ends the stream with an error whose message is the code text.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Track
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerTrackSetLikedClosure4 : Function<ApiResponseModels.ResponseBase<Track>, Observable<Optional<Track>>> {
    override fun apply(t: ApiResponseModels.ResponseBase<Track>): Observable<Optional<Track>> {
        return when {
            t.code == 200 || t.code == 0 -> Observable.just(Optional(t.data))
            else -> Observable.error(Throwable(t.code.toString()))
        }
    }
}
