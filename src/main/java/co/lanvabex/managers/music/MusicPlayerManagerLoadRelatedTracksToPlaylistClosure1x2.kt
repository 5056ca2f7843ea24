/*
 * Error callback that prints the given throwable's stack trace, returning nothing.
 */
package co.lanvabex.managers.music

object MusicPlayerManagerLoadRelatedTracksToPlaylistClosure1x2 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
