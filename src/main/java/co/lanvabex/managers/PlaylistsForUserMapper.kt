package co.lanvabex.managers

import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels.ResponseBase

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object PlaylistsForUserMapper : n<ResponseBase<List<Playlist>>, k<List<Playlist>>> {
    override fun apply(it: ResponseBase<List<Playlist>>): k<List<Playlist>> {
        return when(it.code) {
            200, 0 -> k.just(it.data)
            else -> k.error(Throwable(it.code.toString()))
        }
    }
}
