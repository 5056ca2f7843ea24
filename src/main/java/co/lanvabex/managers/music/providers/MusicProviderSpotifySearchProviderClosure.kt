/*
 * Maps a Boolean gate to a Spotify track search: true creates an observable that runs the search
 * and emits its track list, while false completes at once without emitting.
 */
package co.lanvabex.managers.music.providers

import co.lanvabex.models.Track
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class MusicProviderSpotifySearchProviderClosure(val spotify: MusicProviderSpotify, val query: String, val maxResults: Int) : Function<Boolean, ObservableSource<List<Track>>> {

    override fun apply(it: Boolean): Observable<List<Track>> {
        return if (it) {
            Observable.create(SpotifySearchObservable(this))
        } else {
            Observable.empty()
        }
    }
}
