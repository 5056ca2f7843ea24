package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object PanelContentMusicClickedMapper : n<ResponseBase<PanelContentMusic>, k<Optional<PanelContentMusic>>> {
    override fun apply(it: ResponseBase<PanelContentMusic>): k<Optional<PanelContentMusic>> {
        return when(it.code) {
            200, 0 -> k.just(Optional(it.data))
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
