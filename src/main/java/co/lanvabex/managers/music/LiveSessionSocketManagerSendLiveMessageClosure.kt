/*
 * Sends one text body to the live session over the manager's gRPC service stub and, when the reply
 * arrives, adds the parsed message to the manager's session message list. Invoking the closure
 * launches a coroutine that reads the current user id and the stub, builds a MixedMessage, and
 * passes an observer to sendMessage. If either the user id or the stub is missing, the coroutine
 * returns without ever calling completion.
 */
package co.lanvabex.managers.music

import co.lanvabex.managers.AppManager
import co.lanvabex.models.LiveSessionMessage
import io.grpc.stub.StreamObserver
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.message.MixedMessage
import java.util.UUID

internal class LiveSessionSocketManagerSendLiveMessageClosure(
    private val manager: LiveSessionSocketManager,
    private val body: String,
    private val sessionId: String,
    private val completion: ((Boolean) -> Unit)?
) : () -> Unit {

    override fun invoke() {
        GlobalScope.launch {
            try {

                val userId = AppManager.instance.currentUserId ?: return@launch
                val lSMFuture = manager.serviceStub ?: return@launch

                val sendMsg = MixedMessage.newBuilder()
                sendMsg.first = body
                // A fresh random UUID is made for each send, so two sends of the same body still
                // differ in this field.
                sendMsg.second = UUID.randomUUID().toString()
                sendMsg.third = sessionId
                sendMsg.fourth = userId
                // Whole seconds, by integer division of milliseconds: 12345678 ms gives 12345.
                sendMsg.count = System.currentTimeMillis() / 1000

                lSMFuture.sendMessage(sendMsg.build(), object : StreamObserver<MixedMessage> {

                    override fun onError(e1: Throwable?) {
                        e1?.printStackTrace()
                        // onCompleted does nothing, so only onError or onNext ever reach the
                        // completion callback.
                        completion?.invoke(false)
                    }

                    override fun onCompleted() {}

                    override fun onNext(o1: MixedMessage?) {
                        if (o1 == null) {
                            completion?.invoke(false)
                        }
                        else {
                            // The reply's fifth field is read as JSON; if it parses to null,
                            // neither true nor false is reported.
                            val msg = manager.gsonParser.fromJson(o1.fifth, LiveSessionMessage::class.java)
                            if (msg != null) {
                                completion?.invoke(true)
                                // The list is created on the first message and extended after
                                // that.
                                var allMsgs = manager.currentSessionMessages.value
                                if (allMsgs == null) {
                                    allMsgs = mutableListOf(msg)
                                } else {
                                    allMsgs.add(msg)
                                }
                                // postValue is used because it may be called from any thread, and
                                // the observers get the update on the main thread.
                                manager.currentSessionMessages.postValue(allMsgs)
                            }
                        }
                    }
                })

            } catch (e: Exception) {
                // Any exception while building or sending the message reports false.
                e.printStackTrace()
                completion?.invoke(false)
            }
        }
    }
}
