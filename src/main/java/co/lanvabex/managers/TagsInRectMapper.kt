package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.MapTag
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object TagsInRectMapper : n<ResponseBase<List<MapTag>>, k<Optional<List<MapTag>>>> {
    override fun apply(it: ResponseBase<List<MapTag>>): k<Optional<List<MapTag>>> {
        return when(it.code) {
            200, 0 -> k.just(Optional(it.data))
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
