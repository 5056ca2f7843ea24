/*
 * Describes the thirteen remote methods of the liveProtocol.LiveSessionSync service and provides
 * an asynchronous client stub that calls them over a gRPC Channel. Each static getter builds one
 * MethodDescriptor on first use and caches it in a volatile field. A descriptor fixes the call
 * type, the full wire name, and the protobuf-lite marshallers for the request and response types.
 * LiveSessionSyncStub is created through newStub. On every call it fetches the matching
 * descriptor, opens a fresh ClientCall on its channel with its current CallOptions, and passes it
 * to the ClientCalls helper that fits the call type. Results and streamed messages reach the
 * caller only through StreamObserver callbacks.
 */
package app.message;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.MethodDescriptor.MethodType;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;

public final class LiveSessionSyncGrpc
{
    /**
     * Private, so the class is never instantiated and serves only as a holder for the static
     * descriptors, the newStub factory and the nested stub type.
     */
    private LiveSessionSyncGrpc()
    {
    }

    /**
     * Cached descriptor for StartLiveSession; it is null until the first getter call. The field is
     * volatile so that a descriptor stored inside the lock is seen fully built by threads that
     * read it on the unlocked fast path.
     */
    private static volatile MethodDescriptor<Record,
            ThreeStringMessage> getStartLiveSessionMethod;

    /**
     * Returns the UNARY descriptor that sends one Record and expects one ThreeStringMessage. Every
     * call after the first returns the same instance.
     */
    public static MethodDescriptor<Record, ThreeStringMessage> getStartLiveSessionMethod()
    {
        // Local copy so the volatile field is read only once on the fast path, instead of once for
        // the test and again for the return.
        MethodDescriptor<Record, ThreeStringMessage> getStartLiveSessionMethod;
        // First check, without locking. Once the descriptor exists, every later call returns from
        // here without competing for the class monitor.
        if ((getStartLiveSessionMethod = LiveSessionSyncGrpc.getStartLiveSessionMethod) ==
                null)
        {
            // Every descriptor getter locks on this same class object, so at most one descriptor
            // is being built at any moment.
            synchronized (LiveSessionSyncGrpc.class)
            {
                // Second check, under the lock. Another thread may have built and stored the
                // descriptor while this one waited; without this check a second, distinct
                // descriptor would replace the first.
                if ((getStartLiveSessionMethod = LiveSessionSyncGrpc
                        .getStartLiveSessionMethod) == null)
                {
                    MethodDescriptor.Builder<Record, ThreeStringMessage> builder = MethodDescriptor
                            .newBuilder();
                    // The call type must match the ClientCalls helper the stub uses: UNARY here
                    // pairs with asyncUnaryCall in startLiveSession.
                    builder.setType(MethodType.UNARY);
                    // generateFullMethodName joins service and method with a slash, giving
                    // "liveProtocol.LiveSessionSync/StartLiveSession". The server must register
                    // exactly this string, or it answers the call with UNIMPLEMENTED.
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "StartLiveSession"));
                    // Marks calls of this method as sampled for local tracing; every descriptor
                    // getter in this class sets the same flag.
                    builder.setSampledToLocalTracing(true);
                    // The marshaller encodes outgoing Record values and parses incoming ones
                    // through the parser of the given default instance. That type must agree with
                    // the descriptor's request type parameter.
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(Record.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(ThreeStringMessage.getDefaultInstance()));
                    // The descriptor is fully built before it is published to the volatile field
                    // below, so no other thread can observe a half-configured descriptor.
                    getStartLiveSessionMethod = builder.build();
                    LiveSessionSyncGrpc.getStartLiveSessionMethod =
                            getStartLiveSessionMethod;
                }
            }
        }
        return getStartLiveSessionMethod;
    }

    /**
     * Cached descriptor for StopLiveSession. It is lazily created with the same double-checked
     * pattern and lock as StartLiveSession.
     */
    private static volatile MethodDescriptor<TextMessage,
            EmptyMessage> getStopLiveSessionMethod;

    /**
     * UNARY: one TextMessage is sent and one EmptyMessage comes back. The stub's stopLiveSession
     * uses it with asyncUnaryCall.
     */
    public static MethodDescriptor<TextMessage, EmptyMessage> getStopLiveSessionMethod()
    {
        MethodDescriptor<TextMessage, EmptyMessage> getStopLiveSessionMethod;
        if ((getStopLiveSessionMethod = LiveSessionSyncGrpc.getStopLiveSessionMethod) ==
                null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getStopLiveSessionMethod = LiveSessionSyncGrpc
                        .getStopLiveSessionMethod) == null)
                {
                    MethodDescriptor.Builder<TextMessage, EmptyMessage> builder = MethodDescriptor
                            .newBuilder();
                    builder.setType(MethodType.UNARY);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "StopLiveSession"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(TextMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(EmptyMessage.getDefaultInstance()));
                    getStopLiveSessionMethod = builder.build();
                    LiveSessionSyncGrpc.getStopLiveSessionMethod = getStopLiveSessionMethod;
                }
            }
        }
        return getStopLiveSessionMethod;
    }

    /**
     * Cached descriptor for StartLiveSessionUpdateListener, the first server-streaming method in
     * this class.
     */
    private static volatile MethodDescriptor<FourStringMessage,
            ThreeStringMessage> getStartLiveSessionUpdateListenerMethod;

    /**
     * Returns a SERVER_STREAMING descriptor: one FourStringMessage request opens a stream of
     * ThreeStringMessage replies, which lasts until the server completes or fails the call.
     */
    public static MethodDescriptor<FourStringMessage, ThreeStringMessage> getStartLiveSessionUpdateListenerMethod()
    {
        MethodDescriptor<FourStringMessage, ThreeStringMessage> getStartLiveSessionUpdateListenerMethod;
        if ((getStartLiveSessionUpdateListenerMethod = LiveSessionSyncGrpc
                .getStartLiveSessionUpdateListenerMethod) == null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getStartLiveSessionUpdateListenerMethod = LiveSessionSyncGrpc
                        .getStartLiveSessionUpdateListenerMethod) == null)
                {
                    MethodDescriptor.Builder<FourStringMessage,
                            ThreeStringMessage> builder = MethodDescriptor
                            .newBuilder();
                    // Because this is SERVER_STREAMING, startLiveSessionUpdateListener must use
                    // asyncServerStreamingCall. Changing the type here without changing that
                    // helper would break the call.
                    builder.setType(MethodType.SERVER_STREAMING);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "StartLiveSessionUpdateListener"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(FourStringMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(ThreeStringMessage.getDefaultInstance()));
                    getStartLiveSessionUpdateListenerMethod = builder.build();
                    LiveSessionSyncGrpc.getStartLiveSessionUpdateListenerMethod =
                            getStartLiveSessionUpdateListenerMethod;
                }
            }
        }
        return getStartLiveSessionUpdateListenerMethod;
    }

    /**
     * Cached descriptor for StopLiveUpdateListener. It is separate from the
     * StopLiveSessionUpdateListener descriptor further down, even though both carry the same
     * message types.
     */
    private static volatile MethodDescriptor<TwoStringMessage,
            EmptyMessage> getStopLiveUpdateListenerMethod;

    /**
     * UNARY: TwoStringMessage to EmptyMessage, registered under the name StopLiveUpdateListener.
     * Only stopLiveUpdateListener in the stub uses it.
     */
    public static MethodDescriptor<TwoStringMessage, EmptyMessage> getStopLiveUpdateListenerMethod()
    {
        MethodDescriptor<TwoStringMessage, EmptyMessage> getStopLiveUpdateListenerMethod;
        if ((getStopLiveUpdateListenerMethod = LiveSessionSyncGrpc
                .getStopLiveUpdateListenerMethod) == null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getStopLiveUpdateListenerMethod = LiveSessionSyncGrpc
                        .getStopLiveUpdateListenerMethod) == null)
                {
                    MethodDescriptor.Builder<TwoStringMessage, EmptyMessage> builder = MethodDescriptor
                            .newBuilder();
                    builder.setType(MethodType.UNARY);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "StopLiveUpdateListener"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(TwoStringMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(EmptyMessage.getDefaultInstance()));
                    getStopLiveUpdateListenerMethod = builder.build();
                    LiveSessionSyncGrpc.getStopLiveUpdateListenerMethod =
                            getStopLiveUpdateListenerMethod;
                }
            }
        }
        return getStopLiveUpdateListenerMethod;
    }

    /**
     * Cached descriptor for ListenToLiveMessages.
     */
    private static volatile MethodDescriptor<TextMessage,
            MixedMessage> getListenToLiveMessagesMethod;

    /**
     * SERVER_STREAMING: one TextMessage request opens a stream of MixedMessage replies.
     */
    public static MethodDescriptor<TextMessage, MixedMessage> getListenToLiveMessagesMethod()
    {
        MethodDescriptor<TextMessage, MixedMessage> getListenToLiveMessagesMethod;
        if ((getListenToLiveMessagesMethod = LiveSessionSyncGrpc
                .getListenToLiveMessagesMethod) == null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getListenToLiveMessagesMethod = LiveSessionSyncGrpc
                        .getListenToLiveMessagesMethod) == null)
                {
                    MethodDescriptor.Builder<TextMessage, MixedMessage> builder = MethodDescriptor
                            .newBuilder();
                    builder.setType(MethodType.SERVER_STREAMING);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "ListenToLiveMessages"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(TextMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(MixedMessage.getDefaultInstance()));
                    getListenToLiveMessagesMethod = builder.build();
                    LiveSessionSyncGrpc.getListenToLiveMessagesMethod =
                            getListenToLiveMessagesMethod;
                }
            }
        }
        return getListenToLiveMessagesMethod;
    }

    /**
     * Cached descriptor for StopListeningToLiveMessages.
     */
    private static volatile MethodDescriptor<EmptyMessage,
            EmptyMessage> getStopListeningToLiveMessagesMethod;

    /**
     * UNARY, with EmptyMessage as both the request and the response type.
     */
    public static MethodDescriptor<EmptyMessage, EmptyMessage> getStopListeningToLiveMessagesMethod()
    {
        MethodDescriptor<EmptyMessage, EmptyMessage> getStopListeningToLiveMessagesMethod;
        if ((getStopListeningToLiveMessagesMethod = LiveSessionSyncGrpc
                .getStopListeningToLiveMessagesMethod) == null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getStopListeningToLiveMessagesMethod = LiveSessionSyncGrpc
                        .getStopListeningToLiveMessagesMethod) == null)
                {
                    MethodDescriptor.Builder<EmptyMessage, EmptyMessage> builder = MethodDescriptor
                            .newBuilder();
                    builder.setType(MethodType.UNARY);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "StopListeningToLiveMessages"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(EmptyMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(EmptyMessage.getDefaultInstance()));
                    getStopListeningToLiveMessagesMethod = builder.build();
                    LiveSessionSyncGrpc.getStopListeningToLiveMessagesMethod =
                            getStopListeningToLiveMessagesMethod;
                }
            }
        }
        return getStopListeningToLiveMessagesMethod;
    }

    /**
     * Cached descriptor for SendMessage.
     */
    private static volatile MethodDescriptor<MixedMessage,
            MixedMessage> getSendMessageMethod;

    /**
     * UNARY: a MixedMessage goes out and a MixedMessage comes back, both handled by marshallers
     * built from the same default instance.
     */
    public static MethodDescriptor<MixedMessage, MixedMessage> getSendMessageMethod()
    {
        MethodDescriptor<MixedMessage, MixedMessage> getSendMessageMethod;
        if ((getSendMessageMethod = LiveSessionSyncGrpc.getSendMessageMethod) == null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getSendMessageMethod = LiveSessionSyncGrpc
                        .getSendMessageMethod) == null)
                {
                    MethodDescriptor.Builder<MixedMessage, MixedMessage> builder = MethodDescriptor
                            .newBuilder();
                    builder.setType(MethodType.UNARY);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "SendMessage"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(MixedMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(MixedMessage.getDefaultInstance()));
                    getSendMessageMethod = builder.build();
                    LiveSessionSyncGrpc.getSendMessageMethod = getSendMessageMethod;
                }
            }
        }
        return getSendMessageMethod;
    }

    /**
     * Cached descriptor for GetLiveListeners.
     */
    private static volatile MethodDescriptor<TextMessage,
            ItemList> getGetLiveListenersMethod;

    /**
     * SERVER_STREAMING: one TextMessage request yields a stream of ItemList replies.
     */
    public static MethodDescriptor<TextMessage, ItemList> getGetLiveListenersMethod()
    {
        MethodDescriptor<TextMessage, ItemList> getGetLiveListenersMethod;
        if ((getGetLiveListenersMethod = LiveSessionSyncGrpc.getGetLiveListenersMethod) ==
                null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getGetLiveListenersMethod = LiveSessionSyncGrpc
                        .getGetLiveListenersMethod) == null)
                {
                    MethodDescriptor.Builder<TextMessage, ItemList> builder = MethodDescriptor
                            .newBuilder();
                    builder.setType(MethodType.SERVER_STREAMING);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "GetLiveListeners"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(TextMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(ItemList.getDefaultInstance()));
                    getGetLiveListenersMethod = builder.build();
                    LiveSessionSyncGrpc.getGetLiveListenersMethod =
                            getGetLiveListenersMethod;
                }
            }
        }
        return getGetLiveListenersMethod;
    }

    /**
     * Cached descriptor for GetLiveListenerIds.
     */
    private static volatile MethodDescriptor<TextMessage,
            LabelList> getGetLiveListenerIdsMethod;

    /**
     * SERVER_STREAMING: one TextMessage request yields a stream of LabelList replies. It takes the
     * same request type as GetLiveListeners but answers with a different type.
     */
    public static MethodDescriptor<TextMessage, LabelList> getGetLiveListenerIdsMethod()
    {
        MethodDescriptor<TextMessage, LabelList> getGetLiveListenerIdsMethod;
        if ((getGetLiveListenerIdsMethod = LiveSessionSyncGrpc
                .getGetLiveListenerIdsMethod) == null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getGetLiveListenerIdsMethod = LiveSessionSyncGrpc
                        .getGetLiveListenerIdsMethod) == null)
                {
                    MethodDescriptor.Builder<TextMessage, LabelList> builder = MethodDescriptor
                            .newBuilder();
                    builder.setType(MethodType.SERVER_STREAMING);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "GetLiveListenerIds"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(TextMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(LabelList.getDefaultInstance()));
                    getGetLiveListenerIdsMethod = builder.build();
                    LiveSessionSyncGrpc.getGetLiveListenerIdsMethod =
                            getGetLiveListenerIdsMethod;
                }
            }
        }
        return getGetLiveListenerIdsMethod;
    }

    /**
     * Cached descriptor for StopLiveSessionUpdateListener. Do not confuse it with the
     * StopLiveUpdateListener descriptor above.
     */
    private static volatile MethodDescriptor<TwoStringMessage,
            EmptyMessage> getStopLiveSessionUpdateListenerMethod;

    /**
     * UNARY: TwoStringMessage to EmptyMessage under the name StopLiveSessionUpdateListener. Only
     * stopLiveSessionUpdateListener in the stub uses it.
     */
    public static MethodDescriptor<TwoStringMessage, EmptyMessage> getStopLiveSessionUpdateListenerMethod()
    {
        MethodDescriptor<TwoStringMessage, EmptyMessage> getStopLiveSessionUpdateListenerMethod;
        if ((getStopLiveSessionUpdateListenerMethod = LiveSessionSyncGrpc
                .getStopLiveSessionUpdateListenerMethod) == null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getStopLiveSessionUpdateListenerMethod = LiveSessionSyncGrpc
                        .getStopLiveSessionUpdateListenerMethod) == null)
                {
                    MethodDescriptor.Builder<TwoStringMessage, EmptyMessage> builder = MethodDescriptor
                            .newBuilder();
                    builder.setType(MethodType.UNARY);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "StopLiveSessionUpdateListener"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(TwoStringMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(EmptyMessage.getDefaultInstance()));
                    getStopLiveSessionUpdateListenerMethod = builder.build();
                    LiveSessionSyncGrpc.getStopLiveSessionUpdateListenerMethod =
                            getStopLiveSessionUpdateListenerMethod;
                }
            }
        }
        return getStopLiveSessionUpdateListenerMethod;
    }

    /**
     * Cached descriptor for KeepAliveSession, the only client-streaming method here.
     */
    private static volatile MethodDescriptor<NameMessage,
            EmptyMessage> getKeepAliveSessionMethod;

    /**
     * CLIENT_STREAMING: the client sends any number of NameMessage values and the server answers
     * once with an EmptyMessage.
     */
    public static MethodDescriptor<NameMessage, EmptyMessage> getKeepAliveSessionMethod()
    {
        MethodDescriptor<NameMessage, EmptyMessage> getKeepAliveSessionMethod;
        if ((getKeepAliveSessionMethod = LiveSessionSyncGrpc
                .getKeepAliveSessionMethod) == null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getKeepAliveSessionMethod = LiveSessionSyncGrpc
                        .getKeepAliveSessionMethod) == null)
                {
                    MethodDescriptor.Builder<NameMessage, EmptyMessage> builder = MethodDescriptor
                            .newBuilder();
                    // Because this is CLIENT_STREAMING, keepAliveSession takes no request argument
                    // and instead returns an observer for the outgoing messages.
                    builder.setType(MethodType.CLIENT_STREAMING);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "KeepAliveSession"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(NameMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(EmptyMessage.getDefaultInstance()));
                    getKeepAliveSessionMethod = builder.build();
                    LiveSessionSyncGrpc.getKeepAliveSessionMethod =
                            getKeepAliveSessionMethod;
                }
            }
        }
        return getKeepAliveSessionMethod;
    }

    /**
     * Cached descriptor for TimeSyncMaster.
     */
    private static volatile MethodDescriptor<TimeSyncMasterMessage,
            TimeSyncMasterMessage> getTimeSyncMasterMethod;

    /**
     * BIDI_STREAMING: TimeSyncMasterMessage flows in both directions over one call, and each side
     * sends independently of the other.
     */
    public static MethodDescriptor<TimeSyncMasterMessage, TimeSyncMasterMessage> getTimeSyncMasterMethod()
    {
        MethodDescriptor<TimeSyncMasterMessage, TimeSyncMasterMessage> getTimeSyncMasterMethod;
        if ((getTimeSyncMasterMethod = LiveSessionSyncGrpc.getTimeSyncMasterMethod) == null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getTimeSyncMasterMethod = LiveSessionSyncGrpc
                        .getTimeSyncMasterMethod) == null)
                {
                    MethodDescriptor.Builder<TimeSyncMasterMessage,
                            TimeSyncMasterMessage> builder = MethodDescriptor
                            .newBuilder();
                    builder.setType(MethodType.BIDI_STREAMING);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "TimeSyncMaster"));
                    builder.setSampledToLocalTracing(true);
                    // Both marshallers parse through TimeSyncMasterMessage's default instance,
                    // which leads to its lazily created parser and its MERGE_FROM_STREAM parsing.
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(TimeSyncMasterMessage.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(TimeSyncMasterMessage.getDefaultInstance()));
                    getTimeSyncMasterMethod = builder.build();
                    LiveSessionSyncGrpc.getTimeSyncMasterMethod = getTimeSyncMasterMethod;
                }
            }
        }
        return getTimeSyncMasterMethod;
    }

    /**
     * Cached descriptor for TimeSyncSlave.
     */
    private static volatile MethodDescriptor<Counters,
            Counters> getTimeSyncSlaveMethod;

    /**
     * BIDI_STREAMING: Counters messages flow in both directions over one call.
     */
    public static MethodDescriptor<Counters, Counters> getTimeSyncSlaveMethod()
    {
        MethodDescriptor<Counters, Counters> getTimeSyncSlaveMethod;
        if ((getTimeSyncSlaveMethod = LiveSessionSyncGrpc.getTimeSyncSlaveMethod) == null)
        {
            synchronized (LiveSessionSyncGrpc.class)
            {
                if ((getTimeSyncSlaveMethod = LiveSessionSyncGrpc
                        .getTimeSyncSlaveMethod) == null)
                {
                    MethodDescriptor.Builder<Counters, Counters> builder = MethodDescriptor
                            .newBuilder();
                    builder.setType(MethodType.BIDI_STREAMING);
                    builder.setFullMethodName(MethodDescriptor.generateFullMethodName("liveProtocol.LiveSessionSync",
                            "TimeSyncSlave"));
                    builder.setSampledToLocalTracing(true);
                    builder.setRequestMarshaller(ProtoLiteUtils
                            .marshaller(Counters.getDefaultInstance()));
                    builder.setResponseMarshaller(ProtoLiteUtils
                            .marshaller(Counters.getDefaultInstance()));
                    getTimeSyncSlaveMethod = builder.build();
                    LiveSessionSyncGrpc.getTimeSyncSlaveMethod = getTimeSyncSlaveMethod;
                }
            }
        }
        return getTimeSyncSlaveMethod;
    }

    /**
     * Creates a new async stub that supports all call types for the service
     */
    public static LiveSessionSyncStub newStub( Channel channel)
    {
        // Each call returns a new stub on the given channel with default CallOptions. The stub
        // never shuts the channel down; the caller keeps that responsibility.
        return new LiveSessionSyncStub(channel);
    }

    /**
     * A stub to allow clients to do asynchronous rpc calls to service LiveSessionSync
     */
    public static final class LiveSessionSyncStub extends AbstractStub<LiveSessionSyncStub>
    {
        /**
         * Private, so stubs come only from newStub or from AbstractStub's with-methods, which go
         * through build.
         */
        private LiveSessionSyncStub(
                Channel channel)
        {
            super(channel);
        }

        private LiveSessionSyncStub(
                Channel channel, CallOptions callOptions)
        {
            super(channel, callOptions);
        }

        /**
         * AbstractStub calls this whenever a with-method (deadline, executor and similar) derives
         * a copy. It must return a new stub of this type carrying the given options, leaving the
         * original stub unchanged.
         */
        @Override
        protected LiveSessionSyncStub build(Channel channel,
                                                      CallOptions callOptions)
        {
            return new LiveSessionSyncStub(channel, callOptions);
        }

        public void startLiveSession(Record request,
                                          StreamObserver<ThreeStringMessage> responseObserver)
        {
            // Each invocation opens a new ClientCall. asyncUnaryCall sends the single request and
            // half-closes. It then reports either one onNext followed by onCompleted, or onError,
            // on responseObserver.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getStartLiveSessionMethod(), getCallOptions()), request, responseObserver);
        }

        public StreamObserver<TimeSyncMasterMessage> timeSyncMaster(
                StreamObserver<TimeSyncMasterMessage> responseObserver)
        {
            // Returns the observer for outgoing messages. The caller pushes TimeSyncMasterMessage
            // values with onNext and must call onCompleted to half-close. Replies arrive on
            // responseObserver independently of what is sent.
            return ClientCalls.asyncBidiStreamingCall(
                    getChannel().newCall(getTimeSyncMasterMethod(), getCallOptions()), responseObserver);
        }

        public StreamObserver<Counters> timeSyncSlave(
                StreamObserver<Counters> responseObserver)
        {
            // Same bidirectional flow as timeSyncMaster, with Counters in both directions. The
            // returned observer must also be completed to end the sending side.
            return ClientCalls.asyncBidiStreamingCall(
                    getChannel().newCall(getTimeSyncSlaveMethod(), getCallOptions()), responseObserver);
        }

        public void stopLiveSession(TextMessage request,
                                         StreamObserver<EmptyMessage> responseObserver)
        {
            // Unary call. An EmptyMessage on onNext is the only success signal, and any failure
            // arrives as onError.
            ClientCalls.asyncUnaryCall(getChannel().newCall(getStopLiveSessionMethod(), getCallOptions()),
                    request, responseObserver);
        }

        public void stopLiveUpdateListener(TwoStringMessage request,
                                                StreamObserver<EmptyMessage> responseObserver)
        {
            // Uses the StopLiveUpdateListener descriptor, not the StopLiveSessionUpdateListener
            // one that stopLiveSessionUpdateListener uses.
            ClientCalls.asyncUnaryCall(getChannel().newCall(getStopLiveUpdateListenerMethod(), getCallOptions()),
                    request, responseObserver);
        }

        public void listenToLiveMessages(TextMessage request,
                                              StreamObserver<MixedMessage> responseObserver)
        {
            // Server-streaming call. The request is sent once, then responseObserver gets onNext
            // for each MixedMessage until onCompleted or onError ends the stream.
            ClientCalls.asyncServerStreamingCall(
                    getChannel().newCall(getListenToLiveMessagesMethod(), getCallOptions()), request, responseObserver);
        }

        public void getLiveListeners(TextMessage request,
                                          StreamObserver<ItemList> responseObserver)
        {
            // Same server-streaming flow, delivering ItemList messages to responseObserver.
            ClientCalls.asyncServerStreamingCall(
                    getChannel().newCall(getGetLiveListenersMethod(), getCallOptions()), request, responseObserver);
        }

        public StreamObserver<NameMessage> keepAliveSession(
                StreamObserver<EmptyMessage> responseObserver)
        {
            // Client-streaming call. The returned observer takes NameMessage values. The single
            // EmptyMessage response reaches responseObserver only after the caller completes the
            // returned observer, or when the call fails.
            return ClientCalls.asyncClientStreamingCall(
                    getChannel().newCall(getKeepAliveSessionMethod(), getCallOptions()), responseObserver);
        }

        public void sendMessage(MixedMessage request,
                                     StreamObserver<MixedMessage> responseObserver)
        {
            // Unary call with MixedMessage as both the request and the response type.
            ClientCalls.asyncUnaryCall(getChannel().newCall(getSendMessageMethod(), getCallOptions()), request, responseObserver);
        }

        public void stopListeningToLiveMessages(EmptyMessage request,
                                                     StreamObserver<EmptyMessage> responseObserver)
        {
            // Unary call with EmptyMessage in both directions.
            ClientCalls.asyncUnaryCall(getChannel()
                    .newCall(getStopListeningToLiveMessagesMethod(), getCallOptions()), request, responseObserver);
        }

        public void startLiveSessionUpdateListener(FourStringMessage request,
                                                        StreamObserver<ThreeStringMessage> responseObserver)
        {
            // Server-streaming call: one FourStringMessage request, then a stream of
            // ThreeStringMessage replies on responseObserver.
            ClientCalls.asyncServerStreamingCall(getChannel()
                    .newCall(getStartLiveSessionUpdateListenerMethod(), getCallOptions()), request, responseObserver);
        }

        public void getLiveListenerIds(TextMessage request,
                                            StreamObserver<LabelList> responseObserver)
        {
            // Server-streaming call delivering LabelList messages for one TextMessage request.
            ClientCalls.asyncServerStreamingCall(
                    getChannel().newCall(getGetLiveListenerIdsMethod(), getCallOptions()), request, responseObserver);
        }

        public void stopLiveSessionUpdateListener(TwoStringMessage request,
                                                       StreamObserver<EmptyMessage> responseObserver)
        {
            // Unary call through the StopLiveSessionUpdateListener descriptor, which is distinct
            // from the one stopLiveUpdateListener uses.
            ClientCalls.asyncUnaryCall(getChannel()
                    .newCall(getStopLiveSessionUpdateListenerMethod(), getCallOptions()), request, responseObserver);
        }
    }

}
