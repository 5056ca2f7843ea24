/*
 * Filter that passes provider results only until a result handler sets the shared flag to true;
 * false and null both still pass.
 */
package co.lanvabex.managers.music

import co.lanvabex.models.Track
import io.reactivex.functions.Predicate
import java.util.concurrent.atomic.AtomicReference

class MusicPlayerManagerPlayTrackClosure4(private val resultFound: AtomicReference<Boolean?>) : Predicate<Pair<MusicProviderInterface, List<Track>>> {
    override fun test(it: Pair<MusicProviderInterface, List<Track>>): Boolean {
        return resultFound.get() != true
    }
}
