/*
 * Opens a server stream of chat messages for a live session once the socket connection has been
 * refreshed. The message LiveData values are reset first. Each decoded message is appended to
 * currentSessionMessages, and it is also posted as lastSessionMessage while it is recent. Nothing
 * is subscribed when no user is logged in.
 */
package co.lanvabex.managers.music

import co.lanvabex.managers.AppManager
import co.lanvabex.models.LiveSession
import co.lanvabex.models.LiveSessionMessage
import io.grpc.stub.StreamObserver
import app.message.MixedMessage
import app.message.TextMessage

class LiveSessionSocketManagerStartLiveMessagesStreamListenerClosure(private val manager: LiveSessionSocketManager,
                                private val session: LiveSession?) : () -> Unit {
    override fun invoke() {
        manager.refreshSocketConnection {
            if (AppManager.instance.currentUserId != null) {
                try {
                    // Both values are cleared before subscribing, so messages from an earlier
                    // session do not mix with the new stream.
                    manager.lastSessionMessage.postValue(null)
                    manager.currentSessionMessages.postValue(mutableListOf())
                    manager.serviceStub?.listenToLiveMessages(TextMessage.newBuilder().setText(
                            session?.id ?: session?.sessionDocumentId).build(),
                            object : StreamObserver<MixedMessage> {
                                override fun onCompleted() {}

                                override fun onNext(value: MixedMessage?) {
                                    if (value != null) {
                                        // Payloads that decode to null are dropped without being
                                        // stored.
                                        val data = manager.gsonParser.fromJson(
                                                value.fifth,
                                                LiveSessionMessage::class.java) ?: return

                                        // Only messages at most 30 s old become the latest
                                        // message; e.g. timestamp 1000000 ms passes at now 1020000
                                        // but not at now 1040000.
                                        if (data.timestamp.time + 30000L >= System.currentTimeMillis()) {
                                            manager.lastSessionMessage.postValue(data)
                                        }
                                        // The existing list is appended in place and posted again;
                                        // a new one-element list is used only when no list is
                                        // held.
                                        manager.currentSessionMessages.postValue(manager.currentSessionMessages.value
                                                ?.apply { add(data) } ?: mutableListOf(data))

                                    }
                                }

                                override fun onError(t: Throwable?) {
                                    t?.printStackTrace()
                                }
                            })
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }
    }
}
