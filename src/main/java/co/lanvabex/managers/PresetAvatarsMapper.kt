package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object PresetAvatarsMapper : n<ResponseBase<List<String>>, k<List<String>>> {
    override fun apply(it: ResponseBase<List<String>>): k<List<String>> {
        return when (it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
