/*
 * Starts playback for a feed post, choosing a route by the post's data type. The just-for-me
 * playlist is loaded through the fragment's view model, and playlist- and chart-backed posts fetch
 * the full playlist from RESTManager by id. Top tracks are wrapped locally into a temporary
 * playlist. Each network route shows the fragment's loading dialog, dismisses it on error or on a
 * result, plays a non-null value through MusicPlayerManager and adds its subscription to the
 * fragment's disposableSubscription. Any other data type does nothing.
 */
package co.lanvabex.sequences.feed

import android.annotation.SuppressLint

import co.lanvabex.R
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Chart
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class FeedFragmentDelegateHandlerItemShareClickedClosure1x2(private val handler:FeedDelegateHandler, private val selectedPostDataType:FeedPostDataType, private val post:FeedPost) : ()->Unit {

    /**
     * Lint flags the ignored return value of subscribeBy, but each disposable is kept through
     * addTo.
     */
    @SuppressLint("CheckResult")
    override fun invoke() {
        when(selectedPostDataType)
        {
            FeedPostDataType.JUST_4_ME ->
            {
                handler.fragment.loadingProgressDialog.show()
                // observeOn moves the callbacks to the main thread, so dismissing the dialog and
                // starting playback happen on the UI thread; a result whose value is null
                // dismisses the dialog but plays nothing.
                handler.fragment.viewModel.playlistViewModel.loadJust4MePlaylist().observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                        onError = {
                            it.printStackTrace()
                            handler.fragment.loadingProgressDialog.dismiss()
                        },
                        onNext = {
                            handler.fragment.loadingProgressDialog.dismiss()
                            it.value?.let{
                                MusicPlayerManager.instance.playTrack(it, null, true)
                            }
                        }
                ).addTo(handler.fragment.disposableSubscription)
            }
            // All four playlist kinds take the same path; generatedData must be a Playlist or
            // null, since any other type makes the cast throw.
            FeedPostDataType.PLAYLIST, FeedPostDataType.ARTIST_PLAYLIST, FeedPostDataType.USER_PLAYLIST, FeedPostDataType.RECENTLY_PLAYED_PLAYLIST->
            {
                (post.generatedData as Playlist?)?.let {
                    // The dialog is shown only once a playlist exists, so a post without generated
                    // data leaves the UI untouched.
                    handler.fragment.loadingProgressDialog.show()
                    RESTManager.instance.getFullPlaylist(it.id).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                            onError = {
                                handler.fragment.loadingProgressDialog.dismiss()
                                it.printStackTrace()
                            },
                            onNext = {
                                handler.fragment.loadingProgressDialog.dismiss()
                                it.value?.let{
                                    MusicPlayerManager.instance.playTrack(it, null, true)
                                }
                            }
                    ).addTo(handler.fragment.disposableSubscription)
                }
            }
            // Needs no network call; the cast to List<Track>? cannot check element types at
            // runtime because of generic erasure.
            FeedPostDataType.TOP_TRACKS ->
            {
                (post.generatedData as List<Track>?)?.let {
                    // The temporary playlist is named from a string resource; context!! requires
                    // the fragment to be attached, or it throws.
                    MusicPlayerManager.instance.playTrack(handler.fragment.viewModel.playlistViewModel.generateTempPlaylist(handler.fragment.context!!.getString(R.string.feed_top_tracks_playlist_name), it), null, true)
                }
            }
            // A chart is played through the playlist it points to, fetched by its playlistId.
            FeedPostDataType.CHART, FeedPostDataType.CHART_WITH_COVER ->
            {
                (post.generatedData as Chart?)?.let { chart ->
                        handler.fragment.loadingProgressDialog.show()
                        RESTManager.instance.getFullPlaylist(chart.playlistId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                                onError = {
                                    handler.fragment.loadingProgressDialog.dismiss()
                                    it.printStackTrace()
                                },
                                onNext = {
                                    handler.fragment.loadingProgressDialog.dismiss()
                                    it.value?.let{
                                        MusicPlayerManager.instance.playTrack(it, null, true)
                                    }
                                }
                        ).addTo(handler.fragment.disposableSubscription)

                }
            }
            FeedPostDataType.PANEL_CONTENT_MUSIC ->
            {
                (post.generatedData as PanelContentMusic?)?.let {

                    // The id depends on the nested content type: a CHART type yields the chart's
                    // playlistId, a PLAYLIST type yields the playlist's id, and any other type
                    // string yields null so nothing is loaded.
                    val playlistId:String?

                    if(it.type == PanelContentMusic.ContentMusicType.CHART.typeName) {
                        playlistId = (it.generatedData as Chart?)?.playlistId
                    }
                    else playlistId = if(it.type == PanelContentMusic.ContentMusicType.PLAYLIST.typeName) (it.generatedData as Playlist?)?.id else null

                    // The dialog and request start only when an id was resolved, including when
                    // the nested generatedData was null.
                    playlistId?.let {plId ->
                        handler.fragment.loadingProgressDialog.show()
                        RESTManager.instance.getFullPlaylist(plId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                                onError = {
                                    it.printStackTrace()
                                    handler.fragment.loadingProgressDialog.dismiss()
                                },
                                onNext = {
                                    handler.fragment.loadingProgressDialog.dismiss()
                                    it.value?.let {
                                        MusicPlayerManager.instance.playTrack(it, null, true)
                                    }
                                }
                        ).addTo(handler.fragment.disposableSubscription)
                    }
                }
            }
            else -> {}
        }
    }
}
