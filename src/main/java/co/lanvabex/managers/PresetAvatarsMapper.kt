package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.k
import io.reactivex.x.n

internal object PresetAvatarsMapper : n<ResponseBase<List<String>>, k<List<String>>> {
    override fun apply(it: ResponseBase<List<String>>): k<List<String>> {
        return when (it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
