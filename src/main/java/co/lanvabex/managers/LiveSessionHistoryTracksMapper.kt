/*
 * Unwraps a track-list response for flatMap: success emits the list, and anything else errors.
 */
package co.lanvabex.managers

import co.lanvabex.models.Track
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object LiveSessionHistoryTracksMapper : Function<ResponseBase<List<Track>>, Observable<List<Track>>> {
    override fun apply(it: ResponseBase<List<Track>>): Observable<List<Track>> {
        return when(it.code) {
            // 200 and 0 are success; code 401 would error with the message "401".
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
