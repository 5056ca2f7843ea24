/*
 * Error callback that prints the throwable's stack trace.
 */
package co.lanvabex.managers.music

object MusicPlayerManagerPlayTrackClosure5 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
