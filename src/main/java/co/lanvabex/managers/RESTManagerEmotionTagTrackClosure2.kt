package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerEmotionTagTrackClosure2 : n<ApiResponseModels.ResponseBase<TrackEmotion>, k<Optional<TrackEmotion>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<TrackEmotion>): k<Optional<TrackEmotion>> {
        return when (it.code) {
            200, 0 -> k.just(Optional(it.data))
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
