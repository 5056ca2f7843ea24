/*
 * Handles one provider's search result during playTrack. The first non-empty track list marks a
 * result as found and copies its first track and that track's id into the pending playlist track.
 * It then calls playTrack again with the original playlist and flags.
 */
package co.lanvabex.managers.music

import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import java.util.concurrent.atomic.AtomicReference

class MusicPlayerManagerPlayTrackClosure15(
    private val resultFound: AtomicReference<Boolean?>,
    private val playlistTrackToPlay: PlaylistTrack?,
    private val playlist: Playlist?,
    private val shuffled: Boolean,
    private val forcedByLive: Boolean,
    private val ignoreShuffle: Boolean,
    private val alreadyParsed: Boolean
) :
    (Pair<MusicProviderInterface, List<Track>>) -> Unit {
    override fun invoke(pair: Pair<MusicProviderInterface, List<Track>>) {
        // An empty list leaves the flag unset, so the filter in Closure4 keeps passing later
        // providers' results.
        if (pair.second.size > 0) {
            resultFound.set(true)
            playlistTrackToPlay?.track = pair.second.first()
            playlistTrackToPlay?.trackId = pair.second.first().id
            MusicPlayerManager.instance.playTrack(playlist, playlistTrackToPlay, shuffled, forcedByLive, ignoreShuffle, alreadyParsed)
        }
    }
}
