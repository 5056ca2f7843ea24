package co.lanvabex.player

import android.widget.TextView
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.feed.Home
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.playlists.shows
import co.lanvabex.playlists.tap
import co.lanvabex.playlists.top
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import standin.BackendStandIn

/** The player shows [name] and plays it (the YouTube player stand-in reported PLAYING). */
internal fun AppHost.playing(name: String) = MusicPlayerManager.instance.currentPlayerState.value?.playState == MusicPlayerManager.PlayState.PLAYING &&
    top<TextView>(R.id.playingTrackName).text.toString() == name

/** From the app's start at HOME: opens my playlist of [tracks] as my playlists list does, taps Play, waits for the first to play. */
internal fun Home.playPlaylist(vararg tracks: BackendStandIn.TrackRec) {
    // The playlist goes into the backend before start, so the app loads it.
    val list = b.addPlaylist(me.id, "Mine", tracks.map { it.id })
    start()
    // Opens the playlist screen by route, as my playlists list does.
    AppRoutingManager.instance.addFragmentToNavigationStack(UserProfilePlaylistFragment.getInitializationUrl(list.id, me.id), R.id.main_content)
    host.until { host.shows("Mine") }.tap("Play")
    // Only the first track is waited for; the caller drives the rest.
    host.until { host.playing(tracks[0].name) }
}
