/*
 * Unwraps a popup-content response into an Optional emission for flatMap; codes other than 200 and
 * 0 become errors.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.PanelContentPopup
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object PanelContentPopupClickedMapper : Function<ResponseBase<PanelContentPopup>, Observable<Optional<PanelContentPopup>>> {
    override fun apply(it: ResponseBase<PanelContentPopup>): Observable<Optional<PanelContentPopup>> {
        return when(it.code) {
            // Success wraps the data in Optional; code 500 errors with the message "500".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
