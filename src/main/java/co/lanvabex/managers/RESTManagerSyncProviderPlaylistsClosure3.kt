package co.lanvabex.managers

import co.lanvabex.models.Playlist
import co.lanvabex.models.core.ApiResponseModels

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

object RESTManagerSyncProviderPlaylistsClosure3: n<ApiResponseModels.ResponseBase<List<Playlist>>, k<List<Playlist>>> {
    override fun apply(it: ApiResponseModels.ResponseBase<List<Playlist>>): k<List<Playlist>> {
        return if (it.code != 200 && it.code != 0) {
            k.error(Throwable(it.code.toString()))
        } else {
            k.just(it.data)
        }
    }
}
