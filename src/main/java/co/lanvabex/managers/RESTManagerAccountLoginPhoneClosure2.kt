/*
 * Unwraps a server reply envelope into a one-item stream of its auth payload, and fails the stream
 * for any other code.
 */
package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerAccountLoginPhoneClosure2 : Function<ApiResponseModels.ResponseBase<ApiResponseModels.AuthResponse>, Observable<ApiResponseModels.AuthResponse>> {
    override fun apply(it: ApiResponseModels.ResponseBase<ApiResponseModels.AuthResponse>): Observable<ApiResponseModels.AuthResponse> {
        return when (it.code) {
            // Both 200 and 0 count as success; a code of 500 would fail with the message "500".
            200, 0 -> Observable.just(it.data)
            else -> Observable.error(Throwable(it.code.toString()))
        }
    }
}
