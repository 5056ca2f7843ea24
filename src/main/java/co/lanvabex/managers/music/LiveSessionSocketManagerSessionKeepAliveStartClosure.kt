/*
 * Opens a keep-alive stream from the manager's service stub, then launches a coroutine that sends
 * the current session id every 15 seconds while stream and socket stay up.
 */
package co.lanvabex.managers.music

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import proto.LiveSessionStreams
import app.message.NameMessage

internal class LiveSessionSocketManagerSessionKeepAliveStartClosure(
    private val manager: LiveSessionSocketManager
) : () -> Unit {

    override fun invoke() {

        val lSMFuture = manager.serviceStub
        // Set to null when there is no stub, so the loop below never runs.
        manager.sessionKeepAliveStream = if (lSMFuture == null) {
            null
        } else {
            LiveSessionStreams.openKeepAliveStream(lSMFuture)
        }

        GlobalScope.launch {
            // The session is read once at launch, so later changes are not picked up.
            val session = manager.currentSession ?: return@launch
            // ping the session every 15 seconds while the stream and socket stay up
            while (manager.sessionKeepAliveStream?.isOpen() == true &&
                manager.isSocketActive()) {
                try {
                    val nm = NameMessage.newBuilder()
                    nm.name = session.id
                    manager.sessionKeepAliveStream?.send(nm.build())
                } catch (e: Exception) {
                    // A failed send is only printed; pinging continues on the next tick.
                    e.printStackTrace()
                }
                delay(15_000)
            }
        }
    }
}
