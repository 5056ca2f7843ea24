/*
 * Registers a new live session on the server with the current user as master. The keep-alive is
 * stopped first, and the request is sent from a background coroutine. Each streamed reply replaces
 * the manager's current session with the decoded one. When the stream completes, the time delta is
 * synced, then the keep-alive is restarted, and then master event listening begins.
 */
package co.lanvabex.managers.music

import co.lanvabex.managers.AppManager
import co.lanvabex.models.LiveSession
import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider
import io.grpc.stub.StreamObserver
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.message.Record
import app.message.ThreeStringMessage

class LiveSessionSocketManagerStartLiveSessionClosure(private val manager: LiveSessionSocketManager, private val track: Track,
                             private val trackProvider: TrackProvider, private val timestampStart: Long,
                             private val offset: Long) : () -> Unit {
    override fun invoke() {
        // The keep-alive is halted before the session is replaced, and restarted only after the
        // stream completes.
        manager.sessionKeepAliveStop()
        GlobalScope.launch {
            try {
                // only logged in users can start a live session
                val currentUserId = AppManager.instance.currentUserId
                if (currentUserId != null) {
                    // The track window is packed into the request. For example, timestampStart
                    // 1000 and duration 240000 give updatedAt 241000, with offset carried as size
                    // and duration as version.
                    manager.serviceStub?.startLiveSession(
                            Record.newBuilder().setAuthor(
                                    currentUserId).setSummary(track.id).setPublished(
                                    true).setTitle((manager.currentSession?.id
                                    ?: "")).setPriority(
                                    trackProvider.providerId).setCreatedAt(timestampStart).setUpdatedAt(
                                    (timestampStart + trackProvider.duration)).setSize(offset).setVersion(
                                    trackProvider.duration).build(),
                            object : StreamObserver<ThreeStringMessage> {
                                override fun onCompleted() {
                                    // This order matters: keep-alive and master listening start
                                    // only after the delta sync has called back.
                                    manager.syncTimeDelta(manager.currentSession) {
                                        manager.sessionKeepAliveStart()
                                        manager.startListeningForConnectedLiveSession(true)
                                    }
                                }

                                override fun onNext(value: ThreeStringMessage?) {
                                    if (value != null) {
                                        manager.currentSession = manager.gsonParser.fromJson(
                                                value.third,
                                                LiveSession::class.java)?.apply {
                                            // The listener list starts empty and is refilled from
                                            // the server only when the session reports listeners.
                                            liveListeners = mutableListOf()
                                        }
                                        if ((manager.currentSession?.listenerCount ?: 0L) > 0L) {
                                            manager.loadSessionListenerUsers()
                                        }
                                    }
                                }

                                override fun onError(t: Throwable?) {
                                    t?.printStackTrace()
                                }
                            })
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
