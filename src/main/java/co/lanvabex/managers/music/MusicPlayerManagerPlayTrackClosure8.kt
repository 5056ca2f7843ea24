/*
 * Error callback that prints the given throwable's stack trace.
 */
package co.lanvabex.managers.music

object MusicPlayerManagerPlayTrackClosure8 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
