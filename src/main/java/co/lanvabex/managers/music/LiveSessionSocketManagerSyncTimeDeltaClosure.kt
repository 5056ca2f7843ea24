/*
 * Runs a clock-sync exchange for the current live session on a background coroutine, then signals
 * completion. A master uses a master time-sync stream and a slave uses a slave stream. Each side
 * repeatedly sends its latest message, folds the reply's fields and the measured round trip into
 * the next message, and stops once it has sent a message with enabled set. After a slave's
 * exchange, the player is seeked on the main thread to a position derived from the synced start
 * timestamp and the last latency. Sessions playing a live track skip the exchange.
 */
package co.lanvabex.managers.music

import co.lanvabex.models.LiveSession
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.message.Counters
import app.message.TimeSyncMasterMessage
import message.TimeSyncStreams

/**
 * Used as a plain function value. playInitializationBuffer is added to millisecond values and
 * affects only the slave seek.
 */
internal class LiveSessionSocketManagerSyncTimeDeltaClosure(
    private val socketManager: LiveSessionSocketManager,
    private val completion: (() -> Unit)?,
    private val liveSession: LiveSession?,
    private val playInitializationBuffer: Long
) : () -> Unit {

    override fun invoke() {
        GlobalScope.launch {
            try {
                // Without a current session, the coroutine ends without invoking completion.
                val session = socketManager.currentSession ?: return@launch
                if (session.track?.isLiveTrack == true) {
                    completion?.invoke()
                    return@launch
                } else {
                    if (session.isMaster) {
                        // A null service stub leaves stream null, so the loop never runs and the
                        // initial message is never sent.
                        val stream = socketManager.serviceStub?.let { TimeSyncStreams.master(it) }
                        var timeMessage =
                            TimeSyncMasterMessage.newBuilder().run {
                                sessionId = session.id
                                requestTime = 0L
                                receiveTime = System.currentTimeMillis()
                                responseTime =
                                    liveSession?.timestampStart ?: System.currentTimeMillis()
                                ackTime = 0L
                                completeTime = 0L
                                enabled = false
                                build()
                            }
                        while (stream != null && !stream.isClosed() && socketManager.isSocketActive()) {
                            val requestTime = System.currentTimeMillis()
                            stream.send(timeMessage)

                            // a reply is only awaited while the sync is not yet enabled
                            if (!timeMessage.enabled) {
                                // A null reply reaches continue, so the unchanged message is sent
                                // again on the next pass.
                                timeMessage = stream.receive()?.let { message ->
                                    val ackTime = System.currentTimeMillis()
                                    val assembledMessage =
                                        TimeSyncMasterMessage.newBuilderFrom(timeMessage).run {
                                            completeTime = message.completeTime
                                            // ackTime holds the round trip in milliseconds. For
                                            // example, a message sent at 1,000 and answered at
                                            // 1,080 gives 80.
                                            this.ackTime = ackTime - requestTime
                                            responseTime = message.responseTime
                                            receiveTime = System.currentTimeMillis()
                                            enabled = message.enabled
                                            build()
                                        }
                                    assembledMessage
                                } ?: continue
                            } else {
                                // Reached on the pass after an enabled reply, so that enabled
                                // message is sent once before the loop ends.
                                break
                            }
                        }
                    } else {
                        val stream = socketManager.serviceStub?.let { TimeSyncStreams.slave(it) }
                        var latency = 0L
                        var timeMessage = Counters.newBuilder().run {
                            label = session.id
                            startTime = 0L
                            endTime = System.currentTimeMillis()
                            bytesSent = liveSession?.timestampStart ?: System.currentTimeMillis()
                            bytesReceived = 0L
                            retryCount = 0L
                            enabled = false
                            build()
                        }
                        while (stream != null && !stream.isClosed() && socketManager.isSocketActive()) {
                            val requestTime = System.currentTimeMillis()
                            stream.send(timeMessage)

                            // a reply is only awaited while the sync is not yet enabled
                            if (!timeMessage.enabled) {
                                timeMessage = stream.receive()?.let { message ->
                                    latency = System.currentTimeMillis() - requestTime
                                    val assembledMessage =
                                        Counters.newBuilderFrom(timeMessage).run {
                                            retryCount = message.retryCount
                                            bytesReceived = latency
                                            endTime = System.currentTimeMillis()
                                            enabled = message.enabled
                                            // Only an enabled reply overwrites bytesSent, the
                                            // start timestamp the seek measures from. Earlier
                                            // replies keep the local value.
                                            if (message.enabled) {
                                                bytesSent = message.bytesSent
                                                bytesReceived = message.bytesReceived
                                            }
                                            build()
                                        }
                                    assembledMessage
                                } ?: continue
                            } else {
                                break
                            }
                        }
                        // on the main thread: the session's hook, posted when the session was joined, has set the live state there
                        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        if ((MusicPlayerManager.instance.currentPlayerState.value as MusicPlayerManager.PlayerState?)?.liveState == MusicPlayerManager.LiveState.SLAVE) {
                            var bufferTime = 0L
                            // Tracks from the YouTube provider get a 210 ms buffer. Other
                            // providers get 0.
                            if ((MusicProvidersManager.MusicProviderType.from(MusicPlayerManager.instance.nowPlayingTrackProvider.value?.providerId ?: 0)) == MusicProvidersManager.MusicProviderType.YOUTUBE) {
                                bufferTime = 210L
                            }
                            liveSession?.let {
                                // The millisecond sum is divided by 1000 to give seconds. For
                                // example, now 10,000, bytesSent 4,000, latency 100, YouTube and
                                // playInitializationBuffer 0 gives (6,000 + 100 + 210) / 1000 =
                                // 6.31. With playInitializationBuffer 500, the buffer term becomes
                                // 500 − 420 = 80, giving 6.18.
                                MusicPlayerManager.instance.seek(
                                    (System.currentTimeMillis() - timeMessage.bytesSent + latency + ((if (playInitializationBuffer != 0L) (playInitializationBuffer - bufferTime * 2L) else bufferTime))) / 1000.0
                                )
                            }
                        }
                        }
                    }
                }
                // Also reached when a loop ends because the stream closed or the socket went
                // inactive.
                completion?.invoke()
            } catch (ex: Exception) {
                // An exception skips completion and is only printed.
                ex.printStackTrace()
            }
        }
    }
}
