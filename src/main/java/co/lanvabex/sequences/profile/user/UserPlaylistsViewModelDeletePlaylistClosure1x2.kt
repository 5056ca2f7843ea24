package co.lanvabex.sequences.profile.user

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.DBManager
import co.lanvabex.models.Playlist
import io.reactivex.ObservableEmitter
import org.dizitart.no2.q.l.d_2

internal class UserPlaylistsViewModelDeletePlaylistClosure1x2(private val outer: DeletePlaylistEmitter, private val emitter : ObservableEmitter<Boolean>) : (Optional<Playlist>) -> Unit {
    override fun invoke(it: Optional<Playlist>) {
        DBManager.getInstance().removeDocuments(Playlist::class.java, d_2.a("id", outer.playlistId))
        outer.model.playlists.a(outer.model.playlists.a()?.filter { playlistMeta -> playlistMeta.id!= outer.playlistId })
        outer.model.playlistCount.a(outer.model.playlists.a()?.size?.toLong() ?: 0)
        emitter.onNext(true)
        emitter.onComplete()
    }

}
