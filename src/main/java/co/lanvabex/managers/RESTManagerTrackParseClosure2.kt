package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Track
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerTrackParseClosure2 : n<ApiResponseModels.ResponseBase<Track>, k<Optional<Track>>> {
    override fun apply(t: ApiResponseModels.ResponseBase<Track>): k<Optional<Track>> {
        return when {
            (t.code == 200 || t.code == 0) && !t.data?.id.isNullOrEmpty() -> k.just(Optional(t.data))
            else -> k.error(Throwable(t.code.toString()))
        }
    }
}
