/*
 * Unwraps an ad-content response into an Optional emission; any code besides 200 or 0 becomes an
 * error.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.PanelContentAd
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object PanelContentAdClickedMapper : Function<ResponseBase<PanelContentAd>, Observable<Optional<PanelContentAd>>> {
    override fun apply(it: ResponseBase<PanelContentAd>): Observable<Optional<PanelContentAd>> {
        return when(it.code) {
            // Data is wrapped in Optional; a 403 code errors with the message "403".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
