package co.lanvabex.managers

import co.lanvabex.managers.music.providers.MusicProviderYouTube

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerYoutubeSearchClosure2 : n<MusicProviderYouTube.YoutubeSearchResponse, k<List<MusicProviderYouTube.YoutubeResultItem>>> {
    override fun apply(t: MusicProviderYouTube.YoutubeSearchResponse): k<List<MusicProviderYouTube.YoutubeResultItem>> {
        return k.just(t.items)
    }
}
