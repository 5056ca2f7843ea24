// Stand-in for io.rouz.grpc.ManyToOneCall (grpc-kotlin generated adapter, not served by any registry): a client-streaming call.
package io.rouz.grpc

import io.grpc.stub.StreamObserver
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * A client-streaming call: the requests go out through [send], the single response arrives as a [Deferred].
 */
class ManyToOneCall<in Req, out Resp>(
    private val request: StreamObserverSendAdapter<Req>,
    private val response: Deferred<Resp>
) {
    /** True once the response side failed or was cancelled. */
    val isCancelled: Boolean get() = response.isCancelled

    /** True while requests can still be sent and the call has not finished. */
    fun isOpen(): Boolean = !request.isClosedForSend && response.isActive

    /**
     * This send does not suspend, unlike the library's call, whose send is a suspending
     * SendChannel.send.
     */
    fun send(element: Req) = request.send(element)

    /** Ends the request stream (half-close), or fails the call with [cause]. */
    fun close(cause: Throwable? = null): Boolean = request.close(cause)

    suspend fun await(): Resp = response.await()
}

/** Response side of a [ManyToOneCall]: completes the deferred with the first response or the error. */
class DeferredStreamObserver<T> : StreamObserver<T> {
    val deferred = CompletableDeferred<T>()

    override fun onNext(value: T) {
        deferred.complete(value)
    }

    override fun onError(t: Throwable) {
        deferred.completeExceptionally(t)
    }

    override fun onCompleted() {
        if (deferred.isActive) deferred.completeExceptionally(IllegalStateException("The call completed without a response"))
    }
}
