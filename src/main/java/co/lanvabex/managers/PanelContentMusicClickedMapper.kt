/*
 * Unwraps a music-content response into an Optional emission for flatMap; codes other than 200 and
 * 0 become errors.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object PanelContentMusicClickedMapper : Function<ResponseBase<PanelContentMusic>, Observable<Optional<PanelContentMusic>>> {
    override fun apply(it: ResponseBase<PanelContentMusic>): Observable<Optional<PanelContentMusic>> {
        return when(it.code) {
            // Success wraps the data in Optional; code 404 errors with the message "404".
            200, 0 -> Observable.just(Optional(it.data))
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
