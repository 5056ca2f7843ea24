/*
 * Unwraps the auth payload from a validation-code response, emitting it directly when the code is
 * 200 or 0 and emitting an error holding the code otherwise.
 */
package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable
import io.reactivex.functions.Function
object RESTManagerRequestValidationCodeClosure2: Function<ApiResponseModels.ResponseBase<ApiResponseModels.AuthResponse>, Observable<ApiResponseModels.AuthResponse>> {
    override fun apply(it: ApiResponseModels.ResponseBase<ApiResponseModels.AuthResponse>): Observable<ApiResponseModels.AuthResponse> {
        return if (it.code != 200 && it.code != 0) {
            Observable.error(Throwable(it.code.toString()))
        } else {
            // Unlike the Optional-returning checks, this sends the data out unwrapped, so the
            // result type is the auth response itself.
            Observable.just(it.data)
        }
    }
}
