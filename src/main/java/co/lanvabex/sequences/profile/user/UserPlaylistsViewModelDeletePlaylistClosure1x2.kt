/*
 * Callback for a playlist deletion that ignores the Optional it receives. It removes the Playlist
 * document with outer.playlistId from DBManager, posts model.playlists without that id, and emits
 * true before completing.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.DBManager
import co.lanvabex.models.Playlist
import io.reactivex.ObservableEmitter
import org.dizitart.no2.objects.filters.ObjectFilters
internal class UserPlaylistsViewModelDeletePlaylistClosure1x2(private val outer: DeletePlaylistEmitter, private val emitter : ObservableEmitter<Boolean>) : (Optional<Playlist>) -> Unit {
    override fun invoke(it: Optional<Playlist>) {
        DBManager.instance.removeDocuments(Playlist::class.java, ObjectFilters.eq("id", outer.playlistId))
        val remaining = outer.model.playlists.value?.filter { playlistMeta -> playlistMeta.id!= outer.playlistId }
        outer.model.playlists.postValue(remaining)
        // The size comes from the local filtered list, because postValue only updates
        // playlists.value later on the main thread.
        outer.model.playlistCount.postValue(remaining?.size?.toLong() ?: 0)
        emitter.onNext(true)
        emitter.onComplete()
    }

}
