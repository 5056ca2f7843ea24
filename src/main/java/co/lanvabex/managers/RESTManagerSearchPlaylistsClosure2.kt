package co.lanvabex.managers

import co.lanvabex.models.PlaylistMeta
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

object RESTManagerSearchPlaylistsClosure2: n<ApiResponseModels.ResponseBase<List<PlaylistMeta>>, k<List<PlaylistMeta>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<PlaylistMeta>>): k<List<PlaylistMeta>> {
        return if (it.code != 200 && it.code != 0) {
            k.error(Throwable(it.code.toString()))
        } else {
            k.just(it.data)
        }
    }
}
