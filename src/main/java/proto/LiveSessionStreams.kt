package proto

import app.message.EmptyMessage
import app.message.LiveSessionSyncGrpc
import app.message.NameMessage
import io.rouz.grpc.DeferredStreamObserver
import io.rouz.grpc.ManyToOneCall
import io.rouz.grpc.StreamObserverSendAdapter

/**
 * Opens the client streams of the LiveSessionSync service as coroutine-style calls.
 */
object LiveSessionStreams {

    /**
     * Opens the KeepAliveSession client stream: send the session's [NameMessage] periodically, the server answers once with an [EmptyMessage].
     */
    fun openKeepAliveStream(stub: LiveSessionSyncGrpc.LiveSessionSyncStub): ManyToOneCall<NameMessage, EmptyMessage> {
        val responseObserver = DeferredStreamObserver<EmptyMessage>()
        val requestObserver = stub.keepAliveSession(responseObserver)
        return ManyToOneCall(StreamObserverSendAdapter(requestObserver), responseObserver.deferred)
    }
}
