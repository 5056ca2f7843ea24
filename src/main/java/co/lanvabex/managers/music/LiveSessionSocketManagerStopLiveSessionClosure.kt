/*
 * Tears down the current live session: it stops the keep-alive, stops listening for the connected
 * session and stops the live-message stream. Then, in a coroutine, it clears currentSession and
 * asks the server to stop the session by its document id. Server replies are ignored and errors
 * are only logged.
 */
package co.lanvabex.managers.music

import io.grpc.stub.StreamObserver
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.message.EmptyMessage
import app.message.TextMessage

internal class LiveSessionSocketManagerStopLiveSessionClosure(private val socketManager: LiveSessionSocketManager) : () -> Unit {

    override fun invoke() {
        socketManager.sessionKeepAliveStop()
        // With no current session this passes false and null.
        socketManager.stopListeningForConnectedLiveSession(
            socketManager.currentSession?.isMaster ?: false,
            socketManager.currentSession
        )
        socketManager.stopLiveMessagesStreamListener()
        GlobalScope.launch {
            try {
                // The id is read before currentSession is cleared on the next line; with no
                // session an empty string is sent.
                val documentId = socketManager.currentSession?.sessionDocumentId ?: ""
                socketManager.currentSession = null
                socketManager.serviceStub?.stopLiveSession(
                    TextMessage.newBuilder().run {
                        text = documentId
                        build()
                    },
                    object : StreamObserver<EmptyMessage> {
                        override fun onNext(value: EmptyMessage) { }

                        override fun onError(t: Throwable?) {
                            t?.printStackTrace()
                        }

                        override fun onCompleted() { }
                    })
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
