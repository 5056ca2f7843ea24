/*
 * Subscribes to live session update events on the manager's service stub and passes each decoded
 * session to the hook callback. Invoking the closure launches a coroutine that needs a current
 * user id and a stub, and it returns silently without either. Each streamed ThreeStringMessage
 * carries a JSON session in its third field plus an updateEvent key. An update for the manager's
 * current session also replaces currentSession.
 */
package co.lanvabex.managers.music

import co.lanvabex.managers.AppManager
import co.lanvabex.models.LiveSession
import io.grpc.stub.StreamObserver
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.message.FourStringMessage
import app.message.ThreeStringMessage

internal class LiveSessionSocketManagerStartEventStreamListenerClosure(
    private val manager: LiveSessionSocketManager,
    private val hookType: LiveSessionSocketManager.LiveSessionHookType,
    private val session: LiveSession?,
    private val hookEvent: ((LiveSessionSocketManager.LiveSessionEventType, LiveSession) -> Unit)?
) : () -> Unit {

    override fun invoke() {
        GlobalScope.launch {
            val userId = AppManager.instance.currentUserId ?: return@launch

            try {

                val lSMFuture = manager.serviceStub ?: return@launch
                val sessionRequestMsg = FourStringMessage.newBuilder()
                sessionRequestMsg.third = hookType.key
                // Without a session, both the document id and the id are sent as empty strings, so
                // the request can still be built.
                sessionRequestMsg.fourth = session?.sessionDocumentId ?: ""
                sessionRequestMsg.second = userId
                sessionRequestMsg.first = session?.id ?: ""

                lSMFuture.startLiveSessionUpdateListener(sessionRequestMsg.build(),
                    object : StreamObserver<ThreeStringMessage> {
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                        }

                        override fun onCompleted() {}

                        override fun onNext(q1: ThreeStringMessage?) {
                            if (q1 == null) return
                            val session = manager.gsonParser
                                .fromJson(q1.third, LiveSession::class.java)
                            // currentSession is replaced only when both the document id and the
                            // userId match. Other updates go only to the hook.
                            if (session.sessionDocumentId == manager.currentSession?.sessionDocumentId) {
                                if (session.userId == manager.currentSession?.userId) {
                                    //keep the current session's listeners on the updated session
                                    val lc = manager.currentSession?.liveListeners ?: mutableListOf()
                                    manager.currentSession = session.copy(liveListeners = lc)
                                }
                            }
                            // This runs after the copy, so currentSession keeps the document id
                            // from the JSON, while the session given to the hook gets the
                            // message's sessionDocumentId.
                            session.sessionDocumentId = q1.sessionDocumentId
                            hookEvent?.let {
                                // The event type is looked up from the message's updateEvent key,
                                // once for each message.
                                val eventType = LiveSessionSocketManager.LiveSessionEventType.fromKey(q1.updateEvent)
                                hookEvent.invoke(eventType, session)
                            }
                        }
                    })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
