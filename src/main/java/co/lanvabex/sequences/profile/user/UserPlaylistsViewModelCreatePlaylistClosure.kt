/*
 * Creates a public playlist under a new random id when subscribed: it sends the playlist through
 * RESTManager, then on the main thread saves the server's copy, or the local one if none came
 * back, via DBManager and reloads the model's cached playlists. The emitter gets the playlist only
 * when the server returned one, and an error otherwise.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PrivacyMode
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.UUID

internal class UserPlaylistsViewModelCreatePlaylistClosure(private val model: UserPlaylistsViewModel, private val title: String) : ObservableOnSubscribe<Playlist> {
    override fun subscribe(createEmitter: ObservableEmitter<Playlist>) {
        try {
            val playlistId: String = UUID.randomUUID().toString()
            val localPlaylist = Playlist(id = playlistId, title = title, privacyMode = PrivacyMode.PUBLIC.type)
            // The request's subscription is added to the model's disposableSubscription, so
            // disposing that container cancels it.
            RESTManager.instance.createPlaylist(localPlaylist).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = {
                        it.printStackTrace()
                        createEmitter.onError(it)
                        createEmitter.onComplete()
                    },
                    onNext = {
                        val playlistOptional = it.value ?: localPlaylist
                        DBManager.instance.insertOrUpdateDocument(playlistOptional)
                        model.loadUserPlaylistsFromCache()
                        if(it.value!=null) {
                            createEmitter.onNext(playlistOptional)
                            createEmitter.onComplete()
                        } else {
                            // By this point the local playlist has already been saved and the
                            // cache reloaded, even though an error is emitted.
                            createEmitter.onError(Throwable("PLAYLIST_CREATE_ERR"))
                            createEmitter.onComplete()
                        }
                    }
            ).addTo(model.disposableSubscription)
        } catch (e: Exception) {
            e.printStackTrace()
            // This catches exceptions thrown while building or starting the request.
            createEmitter.onError(e)
            createEmitter.onComplete()
        }
    }

}
