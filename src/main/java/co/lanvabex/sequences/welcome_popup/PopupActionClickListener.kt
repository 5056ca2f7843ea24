/*
 * Handles a tap on the welcome popup's action button. It first reports the click to the server,
 * then performs the action named by the popup's type and finally calls the dialog's result
 * callback with null. URL actions either push an in-app fragment or open the link outside the app,
 * and track, playlist and chart actions start playback through the music player. When a playlist
 * or chart has no tracks yet, it shows the dialog's loading indicator and fetches the full
 * playlist instead. On that path the loaded result goes to the load handlers and this method does
 * not call the callback.
 */
package co.lanvabex.sequences.welcome_popup

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Chart
import co.lanvabex.models.PanelContentPopup
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Each branch reads the dialog's popupData, and the loading branches also use its progress dialog,
 * playlist view model and disposable container.
 */
class PopupActionClickListener(internal val dialog: WelcomePopupDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        RESTManager.instance
                .panelContentPopupClicked(dialog.popupData.id)
                .subscribeBy(
                        onError = PanelPopupClickErrorHandler,
                        onNext = PanelPopupClickNextHandler
                ) // not tied to the dialog: the action closes it, which would cancel the click before it is sent

        // Any type without a branch below falls to the final else, which only calls the result
        // callback.
        val popupActionTypeEnum = PanelContentPopup.ContentPopupType.fromType(dialog.popupData.actionType)
        when (popupActionTypeEnum)  {
            PanelContentPopup.ContentPopupType.URL ->   {
                // Links with this prefix are routed inside the app. Any other link, such as an
                // https address, goes to the external URL opener.
                if (dialog.popupData.actionData.startsWith("mugoNav://")) {
                    // 2131362745 is the container view id the fragment is added to
                    AppRoutingManager.instance.addFragmentToNavigationStack(
                            dialog.popupData.actionData,
                            2131362745,
                            Pair(Pair(R.anim.slide_left, R.anim.slide_right), null)
                    )
                }   else {
                    Utilities.openExternalUrl(url = dialog.popupData.actionData, context = dialog.context!!)
                }
                // The callback is called after either route, whether or not the navigation or the
                // external open worked.
                dialog.resultDelegate?.invoke(null)
            }
            PanelContentPopup.ContentPopupType.PLAY_TRACK -> {
                (dialog.popupData.generatedData as Track?)?.run {
                    MusicPlayerManager.instance.playTrack(track = this)
                }

                dialog.resultDelegate?.invoke(null)
            }
            PanelContentPopup.ContentPopupType.PLAY_PLAYLIST -> {
                (dialog.popupData.generatedData as Playlist?)?.run {
                    // A null or empty track list counts as not loaded and triggers a fetch of the
                    // full playlist by its id.
                    if (playlistTracks == null || playlistTracks!!.isEmpty()) {
                        dialog.loadingProgressDialog.show()
                        // The result is observed on the main thread, so both handlers run there.
                        // Adding the subscription to the dialog's disposables disposes of the load
                        // along with the dialog, unlike the click report above.
                        dialog.playlistsViewModel.loadFullPlaylist(playlistId = this.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                        onError = PlaylistLoadErrorHandler(this@PopupActionClickListener),
                                        onNext = PlaylistLoadNextHandler(this@PopupActionClickListener)
                                ).addTo(dialog.disposableSubscription)
                    } else {
                        MusicPlayerManager.instance.playTrack(playlist = this)
                        dialog.resultDelegate?.invoke(null)
                    }
                }
            }
            PanelContentPopup.ContentPopupType.PLAY_CHART -> {
                (dialog.popupData.generatedData as Chart?)?.run {
                    // The safe call makes a null playlist count as empty, so a chart with no
                    // playlist object also loads by its own playlistId.
                    if (playlist?.playlistTracks.isNullOrEmpty()) {
                        dialog.loadingProgressDialog.show()
                        dialog.playlistsViewModel.loadFullPlaylist(playlistId = playlistId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                        onError = ChartPlaylistLoadErrorHandler(this@PopupActionClickListener),
                                        onNext = ChartPlaylistLoadNextHandler(this@PopupActionClickListener)
                                ).addTo(dialog.disposableSubscription)
                    } else {
                        // This non-null assertion holds because isNullOrEmpty returned false,
                        // which needs a non-null playlist with at least one track.
                        MusicPlayerManager.instance.playTrack(playlist = this.playlist!!)
                        dialog.resultDelegate?.invoke(null)
                    }
                }
            }
            else -> dialog.resultDelegate?.invoke(null)
        }
    }
}

// WelcomePopupDialog and its closures name this listener WelcomePopupDialogInitializePopupActionsClosure2
typealias WelcomePopupDialogInitializePopupActionsClosure2 = PopupActionClickListener
