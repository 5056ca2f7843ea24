/*
 * Picks the first item of a YouTube search response and emits only that; an empty item list fails
 * the stream with the fixed message "youtube loadVideo error".
 */
package co.lanvabex.managers

import co.lanvabex.managers.music.providers.MusicProviderYouTube

import io.reactivex.Observable
import io.reactivex.functions.Function
internal object RESTManagerYoutubeLoadVideoClosure2 : Function<MusicProviderYouTube.YoutubeSearchResponse, Observable<MusicProviderYouTube.YoutubeResultItem>> {
    override fun apply(t: MusicProviderYouTube.YoutubeSearchResponse): Observable<MusicProviderYouTube.YoutubeResultItem> {
        return t.items.firstOrNull()?.let { Observable.just(it) }
                ?: Observable.error(Throwable("youtube loadVideo error"))
    }
}
