/*
 * Unwraps a track-emotion list response, emitting the list on success and an error with the code
 * otherwise.
 */
package co.lanvabex.managers

import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object TrackEmotionTagsMapper : Function<ResponseBase<List<TrackEmotion>>, Observable<List<TrackEmotion>>> {
    override fun apply(it: ResponseBase<List<TrackEmotion>>): Observable<List<TrackEmotion>> {
        return when(it.code) {
            // Here the data is asserted non-null with !!, which throws NullPointerException if a
            // success response has none.
            200, 0 -> Observable.just(it.data!!)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
