/*
 * Callback that takes a Boolean result and discards it.
 */
package co.lanvabex.managers.music.providers

internal object MusicProviderSpotifyClosure2 : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        // ignore the results
    }
}
