/*
 * Passes playlist requests through to RESTManager and returns the Observable without subscribing,
 * so the caller owns that subscription; the CompositeDisposable is disposed when the ViewModel is
 * cleared.
 */
package co.lanvabex.sequences.feed.view_models

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Playlist

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable

class FeedChartViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner): ViewModel()
{
    private val disposableSubscription = CompositeDisposable()

    fun loadFullPlaylist(playlistId: String): Observable<Optional<Playlist>> = RESTManager.instance.getFullPlaylist(playlistId)

    override fun onCleared() {
        super.onCleared()
        this.disposableSubscription.dispose()
    }
}
