package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerDeletePlaylistClosure2 : n<ApiResponseModels.ResponseBase<Playlist>, k<Optional<Playlist>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<Playlist>): k<Optional<Playlist>> {
        return when (it.code) {
            200, 0 -> k.just(Optional(it.data))
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
