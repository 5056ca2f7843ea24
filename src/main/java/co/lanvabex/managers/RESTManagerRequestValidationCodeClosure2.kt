package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

object RESTManagerRequestValidationCodeClosure2: n<ApiResponseModels.ResponseBase<ApiResponseModels.AuthResponse>, k<ApiResponseModels.AuthResponse>> {
    override fun apply(it: ApiResponseModels.ResponseBase<ApiResponseModels.AuthResponse>): k<ApiResponseModels.AuthResponse> {
        return if (it.code != 200 && it.code != 0) {
            k.error(Throwable(it.code.toString()))
        } else {
            k.just(it.data)
        }
    }
}
