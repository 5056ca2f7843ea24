package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.PanelContentAd
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object PanelContentAdClickedMapper : n<ResponseBase<PanelContentAd>, k<Optional<PanelContentAd>>> {
    override fun apply(it: ResponseBase<PanelContentAd>): k<Optional<PanelContentAd>> {
        return when(it.code) {
            200, 0 -> k.just(Optional(it.data))
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
