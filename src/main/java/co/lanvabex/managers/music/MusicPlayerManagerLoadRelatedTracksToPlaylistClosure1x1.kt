/*
 * RxJava error consumer that prints the received throwable's stack trace.
 */
package co.lanvabex.managers.music

import io.reactivex.functions.Consumer

object MusicPlayerManagerLoadRelatedTracksToPlaylistClosure1x1 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
