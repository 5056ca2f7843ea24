// Stand-in for io.rouz.grpc.ManyToManyCall (grpc-kotlin generated adapter, not served by any registry): a bidirectional streaming call.
package io.rouz.grpc

import io.grpc.stub.StreamObserver
import kotlinx.coroutines.channels.Channel

/**
 * A bidirectional streaming call: requests go out through [send], responses are read with [receive].
 */
class ManyToManyCall<in Req, out Resp>(
    private val request: StreamObserverSendAdapter<Req>,
    private val response: ChannelStreamObserver<Resp>
) {
    /** True once the call is over: closed here, or ended by the server with no response left to read. */
    fun isClosed(): Boolean = request.isClosedForSend || response.isDrained()

    /**
     * This send does not suspend, unlike the library's call, whose send is a suspending
     * SendChannel.send.
     */
    fun send(element: Req) = request.send(element)

    /** The next response, or null once the server has ended the call. */
    suspend fun receive(): Resp? = response.channel.receiveCatching().getOrNull()

    fun close(cause: Throwable? = null): Boolean = request.close(cause)
}

/** Response side of a streaming call: queues the responses until they are read. */
class ChannelStreamObserver<T> : StreamObserver<T> {
    internal val channel = Channel<T>(Channel.UNLIMITED)

    override fun onNext(value: T) {
        channel.trySend(value)
    }

    override fun onError(t: Throwable) {
        channel.close(t)
    }

    override fun onCompleted() {
        channel.close()
    }

    /** True once the server ended the call and every response was read. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    internal fun isDrained(): Boolean = channel.isClosedForReceive
}
