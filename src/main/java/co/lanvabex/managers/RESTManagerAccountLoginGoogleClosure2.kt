package co.lanvabex.managers

import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerAccountLoginGoogleClosure2 : n<ApiResponseModels.ResponseBase<ApiResponseModels.AuthResponse>, k<ApiResponseModels.AuthResponse>> {
    override fun apply(it: ApiResponseModels.ResponseBase<ApiResponseModels.AuthResponse>): k<ApiResponseModels.AuthResponse> {
        return when (it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
