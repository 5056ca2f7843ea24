/*
 * Defines what every music provider must offer so callers can drive them all the same way:
 * playback control, sign-in and sign-out, and streams of playlists, search results and related
 * tracks. Each provider carries its type and settings, which MusicProvidersManager reads to decide
 * whether to list it. getPlayerView defaults to null, so only providers with a visible player need
 * to override it.
 */
package co.lanvabex.managers.music

import android.app.Activity
import android.view.View
import co.lanvabex.managers.music.MusicProvidersManager.MusicProviderType
import co.lanvabex.managers.music.MusicProvidersManager.PremiumProviderLoginResult
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider
import io.reactivex.Observable

interface MusicProviderInterface {
	var type: MusicProviderType
	var settings: MusicProviderSettings

	// player state
	fun getPlayerState(): Pair<Float, Long>
	fun seek(position: Double)

	// player controls
	fun resume()
	fun pause()
	fun stop()
	fun playTrack(trackProvider: TrackProvider)

	// provider specific
	fun getPlayerView(): View? {
		return null
	}

	fun loginToProvider(contextActivity: Activity, resultDelegate: PremiumProviderLoginResult)
	fun logoutFromProvider()

	fun isAuthenticated(): Boolean
	fun getPlaylists(): Observable<List<Playlist>>
	fun getPlaylistTracks(vararg playlists: Playlist): Observable<List<Playlist>>

	// search
	fun searchProvider(query: String, limit: Int): Observable<List<Track>>

	// related
	fun loadRelatedTracks(trackProvider: TrackProvider, track: Track?): Observable<List<Track>>
}
