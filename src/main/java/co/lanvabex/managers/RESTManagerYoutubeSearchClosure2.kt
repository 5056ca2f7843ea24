package co.lanvabex.managers

import co.lanvabex.managers.music.providers.MusicProviderYouTube

import io.reactivex.k
import io.reactivex.x.n

internal object RESTManagerYoutubeSearchClosure2 : n<MusicProviderYouTube.YoutubeSearchResponse, k<List<MusicProviderYouTube.YoutubeResultItem>>> {
    override fun apply(t: MusicProviderYouTube.YoutubeSearchResponse): k<List<MusicProviderYouTube.YoutubeResultItem>> {
        return k.just(t.items)
    }
}
