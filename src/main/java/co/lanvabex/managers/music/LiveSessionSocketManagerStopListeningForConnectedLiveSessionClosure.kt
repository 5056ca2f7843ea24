/*
 * Does no network work; it only runs the optional completion.
 */
package co.lanvabex.managers.music

class LiveSessionSocketManagerStopListeningForConnectedLiveSessionClosure(private val completion: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        completion?.invoke()
    }
}
