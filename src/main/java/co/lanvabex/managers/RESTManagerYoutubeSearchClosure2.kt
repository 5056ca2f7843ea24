/*
 * Emits the whole item list of a YouTube search response as one value, with no code check, so an
 * empty list still passes through as a single emission.
 */
package co.lanvabex.managers

import co.lanvabex.managers.music.providers.MusicProviderYouTube

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerYoutubeSearchClosure2 : Function<MusicProviderYouTube.YoutubeSearchResponse, Observable<List<MusicProviderYouTube.YoutubeResultItem>>> {
    override fun apply(t: MusicProviderYouTube.YoutubeSearchResponse): Observable<List<MusicProviderYouTube.YoutubeResultItem>> {
        return Observable.just(t.items)
    }
}
