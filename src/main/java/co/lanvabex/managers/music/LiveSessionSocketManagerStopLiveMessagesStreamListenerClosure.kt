/*
 * Clears the manager's last and current live-message values, then asks the service stub to stop
 * the live-message stream and runs the optional completion when the server replies or fails. The
 * work runs in a GlobalScope coroutine, so invoke returns before the stream stops.
 */
package co.lanvabex.managers.music

import co.lanvabex.models.LiveSessionMessage
import io.grpc.stub.StreamObserver
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.message.EmptyMessage

internal class LiveSessionSocketManagerStopLiveMessagesStreamListenerClosure(
    private val socketManager: LiveSessionSocketManager,
    private val completion: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        GlobalScope.launch {
            try {
                socketManager.lastSessionMessage.postValue(null)
                socketManager.currentSessionMessages.postValue(ArrayList<LiveSessionMessage>())
                // If serviceStub is null, no request is sent and completion is never called.
                socketManager.serviceStub?.stopListeningToLiveMessages(
                    EmptyMessage.getDefaultInstance(),
                    object : StreamObserver<EmptyMessage> {
                        override fun onNext(value: EmptyMessage) {
                            // Completion runs on each reply value; onCompleted does nothing, so a
                            // stream that ends with no value never calls it.
                            completion?.invoke()
                        }

                        override fun onError(t: Throwable?) {
                            t?.printStackTrace()
                            completion?.invoke()
                        }

                        override fun onCompleted() {}
                    })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
