/*
 * Callback that reads the shared resultFound flag, discards the value and changes nothing.
 */
package co.lanvabex.managers.music

import java.util.concurrent.atomic.AtomicReference

class MusicPlayerManagerPlayTrackClosure7(private val resultFound: AtomicReference<Boolean?>) : () -> Unit {
    override operator fun invoke() {
        resultFound.get()
    }
}
