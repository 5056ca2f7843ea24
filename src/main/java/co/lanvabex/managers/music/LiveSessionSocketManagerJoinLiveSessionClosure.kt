/*
 * Asks the sync server to start or join a live session and adopts the session it streams back.
 * Keep-alive is stopped first, and the request runs on a global coroutine. Each streamed reply
 * replaces the manager's current session and reloads its listeners. Only when the stream completes
 * is the time offset resynced and keep-alive restarted. Without a signed-in user or a stub nothing
 * is sent, and keep-alive stays stopped.
 */
package co.lanvabex.managers.music

import app.message.Record
import app.message.ThreeStringMessage
import co.lanvabex.managers.AppManager
import co.lanvabex.models.LiveSession
import io.grpc.stub.StreamObserver
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class LiveSessionSocketManagerJoinLiveSessionClosure(
    private val manager: LiveSessionSocketManager,
    private val liveSession: LiveSession,
    private val playInitializationBuffer: Long
) : () -> Unit
{
    override fun invoke()
    {
        manager.sessionKeepAliveStop()
        GlobalScope.launch {
            try
            {
                val userId = AppManager.instance.currentUserId
                if (userId != null)
                {
                    val serviceStub = manager.serviceStub
                    if (serviceStub != null)
                    {
                        // Session fields go into the record's generic slots: trackId as summary,
                        // id as title, providerId as priority, start and end timestamps as
                        // createdAt and updatedAt, and duration as version.
                        val recordBuilder = Record.newBuilder()
                        recordBuilder.author = userId
                        recordBuilder.summary = liveSession.trackId
                        recordBuilder.published = false
                        recordBuilder.title = liveSession.id
                        recordBuilder.priority = liveSession.providerId
                        recordBuilder.createdAt = liveSession.timestampStart
                        recordBuilder.updatedAt = liveSession.timestampEnd
                        recordBuilder.version = liveSession.trackDuration
                        recordBuilder.size = 0
                        val messageStreamObserver = object : StreamObserver<ThreeStringMessage?>
                        {
                            override fun onCompleted()
                            {
                                GlobalScope.launch {
                                    // currentSession is read at completion, so this uses the last
                                    // session onNext set.
                                    manager.syncTimeDelta(manager.currentSession, playInitializationBuffer) {
                                        manager.sessionKeepAliveStart()
                                    }
                                }
                            }

                            override fun onError(t: Throwable?)
                            {
                                t?.printStackTrace()
                            }

                            override fun onNext(value: ThreeStringMessage?)
                            {
                                value?.let {
                                    // Only the third string holds the session JSON. Its listeners
                                    // are reset to an empty list so that loadSessionListenerUsers
                                    // fills them from the server.
                                    var session = manager.gsonParser.fromJson(it.third, LiveSession::class.java);
                                    session?.liveListeners = mutableListOf()
                                    manager.currentSession = session
                                    manager.loadSessionListenerUsers()
                                }
                            }
                        }
                        serviceStub.startLiveSession(recordBuilder.build(), messageStreamObserver)
                    }
                }
            }
            catch (e: Exception)
            {
                // Catches failures while building or sending the request; errors on the stream go
                // to onError instead.
                e.printStackTrace()
            }
        }
    }
}
