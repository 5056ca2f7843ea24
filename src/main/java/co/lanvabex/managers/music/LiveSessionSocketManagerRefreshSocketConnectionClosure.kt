/*
 * Gives the manager a gRPC channel and stub for the sync server, then calls the completion. If the
 * socket is already active, it goes straight to the completion. Otherwise the old channel is shut
 * down and a new one is built from the host:port setting. The stub is wrapped so that every call
 * sends an authorization header. The completion runs after a fixed wait, not on a confirmed
 * connection, and it also runs if setup throws.
 */
package co.lanvabex.managers.music

import app.message.LiveSessionSyncGrpc
import co.lanvabex.managers.RESTManager
import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.ClientCall
import io.grpc.ClientInterceptor
import io.grpc.ForwardingClientCall
import io.grpc.ForwardingClientCallListener
import io.grpc.ManagedChannelBuilder
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class LiveSessionSocketManagerRefreshSocketConnectionClosure(
    private val manager: LiveSessionSocketManager,
    private val completion: (()->Unit)?
) : () -> Unit
{
    override fun invoke()
    {
        try
        {
            if (manager.isSocketActive())
            {
                completion?.invoke()
                return
            }

            manager.serviceSocket?.let { _socket ->
                _socket.shutdownNow()
            }

            // The setting is split at its last colon, so "host:8080" gives host "host" and port
            // 8080. A non-numeric port throws and ends in the catch below.
            val channelBuilder = System.getProperty("co.lanvabex.syncServer", "sync-server.example:21134").let { ManagedChannelBuilder.forAddress(it.substringBeforeLast(':'), it.substringAfterLast(':').toInt()) }
            channelBuilder.usePlaintext()
            channelBuilder.enableRetry()
            // Keeps pinging the connection even when no call is open, so the channel stays up
            // between session requests.
            channelBuilder.keepAliveWithoutCalls(true)

            manager.serviceSocket = channelBuilder.build()
            // Every call carries the current request token as authorization header
            manager.serviceStub = LiveSessionSyncGrpc.newStub(manager.serviceSocket!!).withInterceptors(object : ClientInterceptor
            {
                override fun <ReqT : Any?, RespT : Any?> interceptCall(
                    method: MethodDescriptor<ReqT, RespT>,
                    callOptions: CallOptions,
                    next: Channel?
                ): ClientCall<ReqT, RespT> {
                    return object : ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next?.newCall(method, callOptions)) {
                        override fun start(
                            responseListener: ClientCall.Listener<RespT>?,
                            headers: Metadata?
                        ) {
                            if (headers != null)
                            {
                                // The token is read as each call starts, so a token later replaced
                                // in RESTManager is used without rebuilding the stub. Calls whose
                                // headers are null get no authorization entry.
                                val validatedToken = RESTManager.requestToken?.token ?: ""
                                headers.put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), validatedToken)
                            }
                            // This listener wrapper passes response headers through unchanged.
                            super.start(object : ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(responseListener) {
                                override fun onHeaders(headers: Metadata?) {
                                    super.onHeaders(headers)
                                }
                            }, headers)
                        }
                    }
                }
            })

            GlobalScope.launch {
                // The completion fires after 3000 ms whether or not the new channel has connected.
                delay(3000)
                completion?.invoke()
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            // The completion still runs on failure, so callers waiting on it are not left hanging.
            completion?.invoke()
        }
    }
}
