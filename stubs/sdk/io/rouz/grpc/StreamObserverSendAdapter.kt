// Stand-in for io.rouz.grpc.StreamObserverSendAdapter (grpc-kotlin generated adapter, not served by any registry): the sending side of a gRPC stream.
package io.rouz.grpc

import io.grpc.stub.StreamObserver

/**
 * Sends the messages of a client stream through the [StreamObserver] that the gRPC stub returned,
 * and ends the stream once, with [close].
 */
class StreamObserverSendAdapter<E>(private val streamObserver: StreamObserver<E>) {

    @Volatile
    var isClosedForSend: Boolean = false
        private set

    @Synchronized
    fun send(element: E) {
        check(!isClosedForSend) { "The stream is closed" }
        streamObserver.onNext(element)
    }

    /** Ends the stream: completes it, or fails it with [cause]. Returns false if it was already closed. */
    @Synchronized
    fun close(cause: Throwable? = null): Boolean {
        if (isClosedForSend) return false
        isClosedForSend = true
        if (cause == null) streamObserver.onCompleted() else streamObserver.onError(cause)
        return true
    }
}
