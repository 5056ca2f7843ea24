/*
 * Maps a reply that carries a TrackEmotion to a one-item stream of it wrapped in Optional, or to
 * an error stream when the reply code is not a success.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerEmotionTagTrackClosure2 : Function<ApiResponseModels.ResponseBase<TrackEmotion>, Observable<Optional<TrackEmotion>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<TrackEmotion>): Observable<Optional<TrackEmotion>> {
        return when (it.code) {
            // Codes 200 and 0 both succeed; any other code, such as 422, becomes an error whose
            // message is "422".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
