/*
 * Asks the server to stop an event stream for the given hook type, either for every session or for
 * one session when an id is given. The completion runs after a reply, an error or a thrown
 * exception. It is not run by onCompleted, and it is not run when serviceStub is null.
 */
package co.lanvabex.managers.music

import io.grpc.stub.StreamObserver
import app.message.EmptyMessage
import app.message.TwoStringMessage

class LiveSessionSocketManagerStopEventStreamListenerClosure(private val manager: LiveSessionSocketManager, private val specificSessionId: String?,
                          val hookType: LiveSessionSocketManager.LiveSessionHookType,
                          private val completion: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        try {
            // A null id stops the hook-wide listener; otherwise only that session's listener is
            // stopped.
            if (specificSessionId == null) {
                manager.serviceStub?.stopLiveUpdateListener(
                        TwoStringMessage.newBuilder().setFirst(hookType.key).build(),
                        object : StreamObserver<EmptyMessage> {
                            override fun onCompleted() {}

                            override fun onNext(value: EmptyMessage?) {
                                completion?.invoke()
                            }

                            override fun onError(t: Throwable?) {
                                t?.printStackTrace()
                                // Completion also runs on error, so a caller waiting on it still
                                // continues.
                                completion?.invoke()
                            }
                        })
            } else {
                manager.serviceStub?.stopLiveSessionUpdateListener(
                        TwoStringMessage.newBuilder().setFirst(hookType.key).setSecond(
                                specificSessionId).build(), object : StreamObserver<EmptyMessage> {
                    override fun onCompleted() {}

                    override fun onNext(value: EmptyMessage?) {
                        completion?.invoke()
                    }

                    override fun onError(t: Throwable?) {
                        t?.printStackTrace()
                        completion?.invoke()
                    }
                })
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // A synchronous failure while building or sending also runs the completion.
            completion?.invoke()
        }
    }
}
