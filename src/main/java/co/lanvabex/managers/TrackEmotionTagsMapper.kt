package co.lanvabex.managers

import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object TrackEmotionTagsMapper : n<ResponseBase<List<TrackEmotion>>, k<List<TrackEmotion>>> {
    override fun apply(it: ResponseBase<List<TrackEmotion>>): k<List<TrackEmotion>> {
        return when(it.code) {
            200, 0 -> k.just(it.data!!)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
