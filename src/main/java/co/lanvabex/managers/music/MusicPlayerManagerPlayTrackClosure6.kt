/*
 * Handles a provider's search result when playing a single track. The first non-empty list sets
 * the shared found flag and plays its first track, passing forcedByLive along; an empty list
 * changes nothing.
 */
package co.lanvabex.managers.music

import co.lanvabex.models.Track
import java.util.concurrent.atomic.AtomicReference

class MusicPlayerManagerPlayTrackClosure6(
    private val resultFound: AtomicReference<Boolean?>,
    private val forcedByLive: Boolean
) :
    (Pair<MusicProviderInterface, List<Track>>) -> Unit {
    override fun invoke(pair: Pair<MusicProviderInterface, List<Track>>) {
        if (pair.second.size > 0) {
            resultFound.set(true)
            MusicPlayerManager.instance.playTrack(pair.second.first(), forcedByLive = forcedByLive)
        }
    }
}
