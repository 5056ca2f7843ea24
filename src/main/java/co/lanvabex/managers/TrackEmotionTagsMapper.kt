package co.lanvabex.managers

import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.k
import io.reactivex.x.n

internal object TrackEmotionTagsMapper : n<ResponseBase<List<TrackEmotion>>, k<List<TrackEmotion>>> {
    override fun apply(it: ResponseBase<List<TrackEmotion>>): k<List<TrackEmotion>> {
        return when(it.code) {
            200, 0 -> k.just(it.data!!)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
