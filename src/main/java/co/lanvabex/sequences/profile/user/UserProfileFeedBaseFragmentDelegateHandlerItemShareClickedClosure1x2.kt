/*
 * Starts playback of the playlist behind a shared feed post. The post's data type decides where
 * the playlist id comes from: playlist posts use the playlist's id, chart posts use the chart's
 * playlistId, and panel posts use either one depending on the panel's type string. Each branch
 * then shows the loading dialog, fetches the full playlist, and plays it on the main thread. Every
 * subscription is added to the fragment's disposable container, so it is disposed together with
 * the fragment's other subscriptions.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Chart
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class UserProfileFeedBaseFragmentDelegateHandlerItemShareClickedClosure1x2(private val handler: DelegateHandler,
                                                                          private val selectedPostDataType: FeedPostDataType?,
                                                                          private val post: FeedPost)
    : () -> Unit {

    override fun invoke() {
        // A null data type, or any type not listed here, falls to the empty else branch and does
        // nothing.
        when(selectedPostDataType) {
            FeedPostDataType.RECENTLY_PLAYED_PLAYLIST, FeedPostDataType.PLAYLIST,
            FeedPostDataType.ARTIST_PLAYLIST, FeedPostDataType.USER_PLAYLIST ->
                (post.generatedData as Playlist?)?.let {
                    // The dialog is shown before the request is made, and both onError and onNext
                    // dismiss it, so either outcome closes it.
                    handler.fragment.loadingProgressDialog.show()
                    // observeOn moves the callbacks to the Android main thread, where the dialog
                    // and the player are touched.
                    RESTManager.instance.getFullPlaylist(it.id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = { handler.fragment.loadingProgressDialog.dismiss()
                            it.printStackTrace() },
                                     onNext = {
                                         handler.fragment.loadingProgressDialog.dismiss()
                                         it.value?.let {
                                             // Playback happens only when the Optional holds a
                                             // playlist; an empty result just closes the dialog.
                                             MusicPlayerManager.instance.playTrack(it, null,
                                                                                   true)
                                         }
                                     })
                        .addTo(handler.fragment.disposableSubscription)
                }

            FeedPostDataType.CHART, FeedPostDataType.CHART_WITH_COVER ->
                (post.generatedData as Chart?)?.let {
                    handler.fragment.loadingProgressDialog.show()
                    RESTManager.instance.getFullPlaylist(it.playlistId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = { handler.fragment.loadingProgressDialog.dismiss()
                            it.printStackTrace() },
                                     onNext = {
                                         handler.fragment.loadingProgressDialog.dismiss()
                                         it.value?.let {
                                             MusicPlayerManager.instance.playTrack(it, null,
                                                    true)
                                         }
                                     })
                        .addTo(handler.fragment.disposableSubscription)
                }

            // A panel is resolved by comparing its type with the typeName of the CHART and
            // PLAYLIST content types; any other type yields null, and no dialog or request
            // follows.
            FeedPostDataType.PANEL_CONTENT_MUSIC ->
                (post.generatedData as PanelContentMusic?)?.let { panel ->
                    (if(panel.type == PanelContentMusic.ContentMusicType.CHART.typeName) {
                        (panel.generatedData as Chart?)?.playlistId
                    } else if(panel.type == PanelContentMusic.ContentMusicType.PLAYLIST.typeName) {
                        (panel.generatedData as Playlist?)?.id
                    } else null)?.let { pId ->
                        handler.fragment.loadingProgressDialog.show()
                        RESTManager.instance.getFullPlaylist(pId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(onError = { plErr ->
                                plErr.printStackTrace()
                                handler.fragment.loadingProgressDialog.dismiss()
                            }, onNext = {
                                handler.fragment.loadingProgressDialog.dismiss()
                                it.value?.let {
                                    MusicPlayerManager.instance.playTrack(it, null,
                                            true)
                                }
                            })
                            .addTo(handler.fragment.disposableSubscription)
                    }
                }

            else -> {

            }
        }
    }
}
