/*
 * Error callback that only prints the throwable's stack trace.
 */
package co.lanvabex.managers.music

object MusicPlayerManagerPlayTrackClosure11 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
