package co.lanvabex.managers

import co.lanvabex.models.Track
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object TracksRelatedByUserMapper : n<ResponseBase<List<Track>>, k<List<Track>>> {
    override fun apply(it: ResponseBase<List<Track>>): k<List<Track>> {
        return when(it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
