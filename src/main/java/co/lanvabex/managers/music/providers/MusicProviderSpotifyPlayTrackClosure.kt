/*
 * Error callback that prints the stack trace of the given Throwable.
 */
package co.lanvabex.managers.music.providers

internal object MusicProviderSpotifyPlayTrackClosure : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
