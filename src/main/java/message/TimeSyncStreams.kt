package message

import app.message.Counters
import app.message.LiveSessionSyncGrpc
import app.message.TimeSyncMasterMessage
import io.rouz.grpc.ChannelStreamObserver
import io.rouz.grpc.ManyToManyCall
import io.rouz.grpc.StreamObserverSendAdapter

/**
 * Opens the time sync streams of the LiveSessionSync service as coroutine-style bidirectional calls.
 */
object TimeSyncStreams {

    /** The session host's time sync stream (TimeSyncMaster). */
    fun master(stub: LiveSessionSyncGrpc.LiveSessionSyncStub): ManyToManyCall<TimeSyncMasterMessage, TimeSyncMasterMessage> {
        val responseObserver = ChannelStreamObserver<TimeSyncMasterMessage>()
        val requestObserver = stub.timeSyncMaster(responseObserver)
        return ManyToManyCall(StreamObserverSendAdapter(requestObserver), responseObserver)
    }

    /** A listener's time sync stream (TimeSyncSlave). */
    fun slave(stub: LiveSessionSyncGrpc.LiveSessionSyncStub): ManyToManyCall<Counters, Counters> {
        val responseObserver = ChannelStreamObserver<Counters>()
        val requestObserver = stub.timeSyncSlave(responseObserver)
        return ManyToManyCall(StreamObserverSendAdapter(requestObserver), responseObserver)
    }
}
