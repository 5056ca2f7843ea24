/*
 * Connects a feed screen's emotion features to RESTManager. The two load methods return REST
 * observables without subscribing, so the caller subscribes to them and disposes them.
 * tagTrackEmotion subscribes here and keeps its subscription in a composite that onCleared
 * disposes.
 */
package co.lanvabex.sequences.feed.view_models

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.TrackEmotion

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy

class FeedFeelLikeViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner): ViewModel() {

    private val disposableSubscription = CompositeDisposable()



    fun loadEmotionPlaylist(idEmotion: Int): Observable<Optional<Playlist>> {return RESTManager.instance.getEmotionPlaylist(idEmotion)}

    fun loadTrackEmotionTags(trackId: String, excludedUserId: String): Observable<List<TrackEmotion>> {
        return RESTManager.instance.getTrackEmotionTags(trackId, excludedUserId)
    }

    override fun onCleared() {
        super.onCleared()
        disposableSubscription.dispose()
    }

    fun tagTrackEmotion(trackId: String, emotionId: Int) {
        // Fire-and-forget: emitted values are ignored and errors are only printed. A request still
        // running when the view model is cleared is disposed along with the composite.
        disposableSubscription += RESTManager.instance.emotionTagTrack(trackId, emotionId).subscribeBy(
            onError = {
                it.printStackTrace()
            },
            onNext = {}
        )
    }
}
