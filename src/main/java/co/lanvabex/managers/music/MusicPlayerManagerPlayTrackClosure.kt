/*
 * Error callback that prints the throwable's stack trace and returns nothing.
 */
package co.lanvabex.managers.music

object MusicPlayerManagerPlayTrackClosure : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
