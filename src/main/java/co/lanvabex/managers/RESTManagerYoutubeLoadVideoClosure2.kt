package co.lanvabex.managers

import co.lanvabex.managers.music.providers.MusicProviderYouTube

import io.reactivex.Observable as k
import io.reactivex.functions.Function as n

internal object RESTManagerYoutubeLoadVideoClosure2 : n<MusicProviderYouTube.YoutubeSearchResponse, k<MusicProviderYouTube.YoutubeResultItem>> {
    override fun apply(t: MusicProviderYouTube.YoutubeSearchResponse): k<MusicProviderYouTube.YoutubeResultItem> {
        return t.items.firstOrNull()?.let { k.just(it) }
                ?: k.error(Throwable("youtube loadVideo error"))
    }
}
