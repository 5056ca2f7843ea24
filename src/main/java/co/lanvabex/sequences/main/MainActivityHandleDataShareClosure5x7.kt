/*
 * Plays the music carried by a shared feed post, choosing what to play from the post type. Each
 * branch casts the post's generatedData to the model that type carries and starts normal,
 * unshuffled playback of a track or playlist. A null at any step, such as a missing payload,
 * emotion track or chart playlist, skips playback silently. Panel music posts carry a second level
 * of data, so they are first resolved by their own content type and then get the same track,
 * playlist or chart handling.
 */
package co.lanvabex.sequences.main

import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Chart
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.models.TrackEmotion

internal class MainActivityHandleDataShareClosure5x7(private val postType: FeedPostDataType, private val post: FeedPost) : () -> Unit {
    override fun invoke() {
        when (postType) {
            // The cast to a nullable type only lets null through; a generatedData of another class
            // would throw ClassCastException rather than be skipped.
            FeedPostDataType.TRACK_LIKE,
            FeedPostDataType.RECENTLY_PLAYED_TRACK   -> {
                (post.generatedData as Track?)?.let {
                    MusicPlayerManager.instance.playTrack(it)
                }
            }
            FeedPostDataType.EMOTION_TAG             -> {
                (post.generatedData as TrackEmotion?)?.let { emotion ->
                    emotion.track?.let { track ->
                        MusicPlayerManager.instance.playTrack(track)
                    }
                }
            }
            // Charts are played through their playlist, both here and in the panel chart branch
            // below.
            FeedPostDataType.CHART,
            FeedPostDataType.CHART_WITH_COVER        -> {
                (post.generatedData as Chart?)?.let { chart ->
                    chart.playlist?.let { playlist ->
                        MusicPlayerManager.instance.playTrack(playlist)
                    }
                }
            }
            FeedPostDataType.USER_PLAYLIST,
            FeedPostDataType.ARTIST_PLAYLIST,
            FeedPostDataType.PLAYLIST                -> {
                (post.generatedData as Playlist?)?.let {
                    MusicPlayerManager.instance.playTrack(it)
                }
            }
            FeedPostDataType.PANEL_CONTENT_MUSIC     -> {
                (post.generatedData as PanelContentMusic?)?.let { pcMusic ->
                    when (PanelContentMusic.ContentMusicType.from(pcMusic.type)) {
                        PanelContentMusic.ContentMusicType.TRACK    -> (pcMusic.generatedData as Track?)?.let {
                            MusicPlayerManager.instance.playTrack(it)
                        }
                        PanelContentMusic.ContentMusicType.PLAYLIST -> (pcMusic.generatedData as Playlist?)?.let {
                            MusicPlayerManager.instance.playTrack(it)
                        }
                        PanelContentMusic.ContentMusicType.CHART    -> (pcMusic.generatedData as Chart?)?.let {
                            it.playlist?.let {
                                MusicPlayerManager.instance.playTrack(it)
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
