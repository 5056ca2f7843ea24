/*
 * Error callback printing the given throwable's stack trace.
 */
package co.lanvabex.managers.music

object MusicPlayerManagerPlayTrackClosure14 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
