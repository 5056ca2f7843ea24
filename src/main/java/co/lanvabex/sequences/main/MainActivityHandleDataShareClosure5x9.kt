/*
 * Starts shuffled playback for a shared feed post, using the same type-based casts as the
 * unshuffled feed handler but only for content that holds several tracks. Chart, playlist and
 * panel music posts are handled. Track, emotion and any other types, as well as panel content that
 * is a track, reach an empty else and play nothing. Null payloads and a chart without a playlist
 * also skip playback.
 */
package co.lanvabex.sequences.main

import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Chart
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist

internal class MainActivityHandleDataShareClosure5x9(private val postType: FeedPostDataType, private val post: FeedPost): () -> Unit {
    override fun invoke() {
        when (postType) {
            FeedPostDataType.CHART,
            FeedPostDataType.CHART_WITH_COVER        -> {
                (post.generatedData as Chart?)?.let { chart ->
                    chart.playlist?.let { playlist ->
                        MusicPlayerManager.instance.playTrack(playlist, shuffled = true)
                    }
                }
            }
            FeedPostDataType.USER_PLAYLIST,
            FeedPostDataType.ARTIST_PLAYLIST,
            FeedPostDataType.PLAYLIST                -> {
                (post.generatedData as Playlist?)?.let {
                    MusicPlayerManager.instance.playTrack(it, shuffled = true)
                }
            }
            // Panel posts are unwrapped twice: first the post payload as PanelContentMusic, then
            // its own generatedData by the type that from derives from pcMusic.type.
            FeedPostDataType.PANEL_CONTENT_MUSIC     -> {
                (post.generatedData as PanelContentMusic?)?.let { pcMusic ->
                    when (PanelContentMusic.ContentMusicType.from(pcMusic.type)) {
                        PanelContentMusic.ContentMusicType.PLAYLIST -> (pcMusic.generatedData as Playlist?)?.let {
                            MusicPlayerManager.instance.playTrack(it, shuffled = true)
                        }
                        PanelContentMusic.ContentMusicType.CHART    -> (pcMusic.generatedData as Chart?)?.let {
                            it.playlist?.let {
                                MusicPlayerManager.instance.playTrack(it, shuffled = true)
                            }
                        }
                        else                                        -> {
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
