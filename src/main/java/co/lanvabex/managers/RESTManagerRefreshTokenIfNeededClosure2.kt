/*
 * Converts a token-refresh response into an Optional of its refresh payload when the code is 200
 * or 0; any other code yields an error whose message is that code.
 */
package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerRefreshTokenIfNeededClosure2: Function<ApiResponseModels.ResponseBase<ApiResponseModels.RefreshResponse>, Observable<Optional<ApiResponseModels.RefreshResponse>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<ApiResponseModels.RefreshResponse>): Observable<Optional<ApiResponseModels.RefreshResponse>> {
        // A code such as 401 fails with message "401", and no payload reaches subscribers.
        return if (it.code != 200 && it.code != 0) {
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.just(Optional(it.data))
        }
    }
}
