package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.PanelContentPopup
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object PanelPopupGetMapper : n<ResponseBase<PanelContentPopup>, k<Optional<PanelContentPopup>>> {
    override fun apply(it: ResponseBase<PanelContentPopup>): k<Optional<PanelContentPopup>> {
        return when(it.code) {
            200, 0 -> k.just(Optional(it.data))
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
