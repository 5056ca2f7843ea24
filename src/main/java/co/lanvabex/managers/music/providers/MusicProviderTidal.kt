/*
 * Implements the music provider interface for the TIDAL type as a placeholder: each list query
 * returns one empty list, login always reports an error, authentication is always false, and the
 * playback controls do nothing. Its settings still mark it searchable and allowed, so a search
 * across providers can include it and simply get no tracks.
 */
package co.lanvabex.managers.music.providers

import android.app.Activity
import android.content.Context
import android.view.View
import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.managers.music.MusicProviderSettings
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider
import io.reactivex.Observable

class MusicProviderTidal(val context: Context): MusicProviderInterface {

    // MARK: Provider Properties
    override var type: MusicProvidersManager.MusicProviderType = MusicProvidersManager.MusicProviderType.TIDAL

    override var settings: MusicProviderSettings = MusicProviderSettings(isSearchable = true, isAllowed = true, isVideoPlayer = false, isPremium = false)

    /**
     * Always reports 0.0 and 0, since nothing is ever played.
     */
    override fun getPlayerState(): Pair<Float, Long> {
        return Pair(0.0f, 0)
    }

    // MARK: Public methods
    override fun loginToProvider(contextActivity: Activity, resultDelegate: MusicProvidersManager.PremiumProviderLoginResult) {
        // The delegate receives an error with no detail, so a login attempt never succeeds.
        resultDelegate?.loginResultError(null)
    }

    override fun isAuthenticated(): Boolean {

        return false
    }

    override fun logoutFromProvider() {

    }

    /**
     * Each list method here emits a single empty list and completes, so subscribers see an
     * ordinary result, not an error.
     */
    override fun loadRelatedTracks(trackProvider: TrackProvider, track: Track?): Observable<List<Track>> {

        return Observable.just(arrayListOf())
    }

    override fun searchProvider(query: String, maxResults: Int): Observable<List<Track>> {
        return Observable.just(arrayListOf())
    }

    override fun getPlaylistTracks(vararg playlists: Playlist): Observable<List<Playlist>> {
        return Observable.just(arrayListOf())
    }

    override fun getPlaylists(): Observable<List<Playlist>> {
        return Observable.just(arrayListOf())
    }

    override fun playTrack(trackProvider: TrackProvider) {

    }

    override fun stop() {

    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun seek(position: Double) {

    }

    // MARK: Main player view
    override fun getPlayerView(): View? {
        // Uses the interface's default implementation.
        return super.getPlayerView()
    }
}
