/*
 * Error callback that prints the throwable's stack trace to standard error.
 */
package co.lanvabex.managers.music

object MusicPlayerManagerPlayTrackClosure17 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
