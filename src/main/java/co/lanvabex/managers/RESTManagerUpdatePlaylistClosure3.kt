package co.lanvabex.managers

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerUpdatePlaylistClosure3 : n<ApiResponseModels.ResponseBase<Playlist>, k<Optional<Playlist>>> {
    override fun apply(t: ApiResponseModels.ResponseBase<Playlist>): k<Optional<Playlist>> {
        return when {
            t.code == 200 || t.code == 0 -> k.just(Optional(t.data))
            else -> k.error(Throwable(t.code.toString()))
        }
    }
}
