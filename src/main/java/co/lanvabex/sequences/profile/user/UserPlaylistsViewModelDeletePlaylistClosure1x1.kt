/*
 * Error callback for a playlist deletion that still reports success. It logs the throwable,
 * removes the Playlist document with outer.playlistId from DBManager, posts model.playlists
 * without that id, posts the count read from model.playlists, and emits true before completing.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.managers.DBManager
import co.lanvabex.models.Playlist
import io.reactivex.ObservableEmitter
import org.dizitart.no2.objects.filters.ObjectFilters
internal class UserPlaylistsViewModelDeletePlaylistClosure1x1(private val outer: DeletePlaylistEmitter, private val emitter : ObservableEmitter<Boolean>) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
        DBManager.instance.removeDocuments(Playlist::class.java, ObjectFilters.eq("id", outer.playlistId))
        outer.model.playlists.postValue(outer.model.playlists.value?.filter { playlistMeta -> playlistMeta.id!= outer.playlistId })
        outer.model.playlistCount.postValue(outer.model.playlists.value?.size?.toLong() ?: 0)
        emitter.onNext(true)
        emitter.onComplete()
    }

}
