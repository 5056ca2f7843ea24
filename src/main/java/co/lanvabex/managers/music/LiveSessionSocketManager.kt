/*
 * Keeps one shared manager for live listening sessions over a gRPC channel and exposes the current
 * session and its messages as LiveData. Nearly every public operation goes through
 * refreshSocketConnection, which passes a closure object holding the call's arguments, and usually
 * this manager, to RESTManager.refreshTokenIfNeeded. That gives the closure access to the internal
 * channel, stub and keep-alive fields. Setting currentSession posts it to currentSessionHook. The
 * observer registered in init then starts or stops the live messages stream, but only when the
 * session id actually changes.
 */
package co.lanvabex.managers.music

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import io.rouz.grpc.ManyToOneCall
import app.message.EmptyMessage
import app.message.LabelList
import app.message.LiveSessionSyncGrpc
import app.message.NameMessage
import app.message.TextMessage

import co.lanvabex.managers.RESTManager
import co.lanvabex.models.LiveSession
import co.lanvabex.models.LiveSessionMessage
import co.lanvabex.models.Track
import co.lanvabex.models.TrackProvider

import com.google.gson.Gson

import io.grpc.ConnectivityState
import io.grpc.ManagedChannel
import io.grpc.stub.StreamObserver

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

/**
 * Acts as its own LifecycleOwner so it can observe its own LiveData without an Activity or
 * Fragment. The registry reaches STARTED in init and DESTROYED only in finalize.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class LiveSessionSocketManager : LifecycleOwner {

    companion object {
        private const val liveGRPCHost = "sessions.example"
        private const val liveGRPCPort = 21134

        /** Singleton instance. */
        val instance: LiveSessionSocketManager by lazy { LiveSessionSocketManager() }
    }

    /**
     * Picks which role's event stream to listen to or stop. stopEventStreamListener defaults to
     * ALL, and stopListeningForConnectedLiveSession maps isMaster to MASTER or SLAVE.
     */
    enum class LiveSessionHookType(val key: String) {
        ALL("hookTypeAll"), MASTER("hookTypeMaster"), SLAVE("hookTypeSlave"), VIEWER("hookTypeViewer")
    }

    enum class LiveSessionEventType(val key: String) {
        ERROR("liveErr"),
        START("liveStart"),
        STOP("liveStop"),
        TRACK_SWITCH("liveTrackSwitch"),
        LISTENER_UPDATE("liveListenerUpdate"),
        LISTENER_JOIN("liveListenerJoin"),
        LISTENER_LEAVE("liveListenerLeave"),
        SESSION_REFRESH("liveSessionRefresh"),
        SESSION_SEEK("liveSessionSeek");

        companion object {
            /**
             * Scans all nine values linearly. Any unrecognised key, such as "liveFoo", falls back
             * to ERROR rather than throwing.
             */
            fun fromKey(key: String): LiveSessionEventType {
                return values().firstOrNull { it.key == key } ?: ERROR
            }
        }
    }

    var currentSession: LiveSession? = null
        set(value) {
            // For a master session whose sessionDocumentId is empty, the setter copies id into it,
            // which mutates the caller's object. A null value is stored as is.
            field = value?.apply {
                if (isMaster && sessionDocumentId == "") {
                    sessionDocumentId = id
                }
            }

            // postValue lets this setter run on any thread. If several values are set before the
            // main thread runs, observers see only the last one.
            currentSessionHook.postValue(value)
        }

    /**
     * Notifies its observers when [currentSession] changes.
     */
    val currentSessionHook = MutableLiveData<LiveSession?>()

    /**
     * Holds the messages of the current session.
     */
    val currentSessionMessages = MutableLiveData<MutableList<LiveSessionMessage>>()

    /**
     * Holds the last received session message.
     */
    val lastSessionMessage = MutableLiveData<LiveSessionMessage>()

    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Holds the id of the session whose message stream was last started, so the observer can skip
     * repeated posts of the same session.
     */
    private var lastSessionId: String? = null

    internal var serviceSocket: ManagedChannel? = null
    internal var serviceStub: LiveSessionSyncGrpc.LiveSessionSyncStub? = null
    internal var sessionKeepAliveStream: ManyToOneCall<in NameMessage, EmptyMessage>? = null

    /**
     * Assigned once in init from RESTManager, so every closure parses with the same deserializers.
     */
    internal val gsonParser: Gson

    init {
        val restManager = RESTManager.instance
        gsonParser = restManager.generateGsonDeserializers()

        // Initialise Lifecycle Observer.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Both events are needed in this order: LiveData delivers only to observers whose
        // lifecycle is at least STARTED.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)

        // Setup an observer.
        currentSessionHook.observe(this, object : Observer<LiveSession?> {
            override fun onChanged(value: LiveSession?) {
                // Clearing lastSessionId here means that setting the same session again later
                // restarts its stream instead of being skipped.
                if (value == null) {
                    lastSessionId = null
                    stopLiveMessagesStreamListener()
                }
                else {
                    // Return quickly if [lastSessionId] = [value]'s id.
                    if (value.id == lastSessionId) return

                    // The stream is started before the id is recorded, so the id is stored only
                    // once a start has been requested.
                    startLiveMessagesStreamListener(value)
                    lastSessionId = value.id
                }
            }
        })
    }

    /**
     * Runs only when the garbage collector finalises the object, which for the lazy singleton
     * normally never happens.
     */
    protected fun finalize() {
        // Move the lifecycle to the destroyed state.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    /**
     * After the token refresh, this blocks the calling thread until the listener-id stream
     * completes. It gathers every LabelList batch into one flat list, then prunes currentSession's
     * listeners to those ids.
     */
    internal fun clearNonExistingLiveListeners() {
        refreshSocketConnection {
            try {
                currentSession?.apply {
                    id?.let { sessionID ->
                        val listenerIds = Observable.create(ObservableOnSubscribe<List<String>> { emitter ->
                            val textMessage = TextMessage.newBuilder().apply {
                                text = sessionID
                            }.build()

                            // Subscribe to Live Listener Ids Stream
                            serviceStub?.getLiveListenerIds(
                                textMessage,
                                object : StreamObserver<LabelList> {
                                    override fun onCompleted() {
                                        emitter.onComplete()
                                    }

                                    override fun onError(t: Throwable?) {
                                        t?.printStackTrace()
                                        // RxJava rejects a null throwable, so a placeholder
                                        // Exception is emitted when gRPC reports none. blockingGet
                                        // then rethrows it into the catch below.
                                        emitter.onError(t ?: Exception())
                                    }

                                    override fun onNext(resultValue: LabelList?) {
                                        resultValue?.apply {
                                            // Each batch becomes one list of id texts.
                                            // flatMapIterable and toList merge all batches, so an
                                            // id may appear more than once.
                                            emitter.onNext(userIdsList.map { it.text }.toList())
                                        }
                                    }
                                })
                        })
                            .flatMapIterable { it }
                            .toList()
                            .blockingGet()

                        currentSession?.apply {
                            liveListeners = currentSession?.liveListeners?.filter {
                                listenerIds.contains(it.user.id)
                            }?.toMutableList() ?: ArrayList()
                            // The count excludes one entry. For example, if 4 listeners survive
                            // the filter, listenerCount becomes 3.
                            listenerCount = (currentSession?.liveListeners?.size?.toLong() ?: 1) - 1
                        }

                        // Reposts the same object so observers see the pruned list. The session id
                        // is unchanged, so the stream is not restarted.
                        currentSessionHook.postValue(currentSession)
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * playInitializationBuffer defaults to 0 and is passed unchanged to the join closure.
     */
    fun joinLiveSession(liveSession: LiveSession, playInitializationBuffer: Long = 0) {
        refreshSocketConnection(LiveSessionSocketManagerJoinLiveSessionClosure(this, liveSession, playInitializationBuffer))
    }

    fun refreshSocketConnection(onCompletion: (() -> Unit)? = null) {
        RESTManager.instance.refreshTokenIfNeeded(LiveSessionSocketManagerRefreshSocketConnectionClosure(this, onCompletion))
    }

    fun sendLiveMessage(
        sessionId: String,
        body: String,
        onCompletion: ((Boolean) -> Unit)? = null
    ) {
        refreshSocketConnection(LiveSessionSocketManagerSendLiveMessageClosure(this, body, sessionId, onCompletion))
    }

    /**
     * The keep-alive stream is closed before the channel is shut down. The channel is then nulled
     * so isSocketActive reports false.
     */
    fun shutdownSocketConnection() {
        // If the channel is already shut down, terminated or in TRANSIENT_FAILURE, nothing is
        // closed and the reference is kept.
        if (isSocketActive()) {
            sessionKeepAliveStream?.apply { close() }
            serviceSocket?.shutdownNow()
            serviceSocket = null
        }
    }

    fun startEventStreamListener(
        hookType: LiveSessionHookType,
        session: LiveSession? = null,
        stream: ((LiveSessionEventType, LiveSession) -> Unit)? = null
    ) {
        refreshSocketConnection(LiveSessionSocketManagerStartEventStreamListenerClosure(this, hookType, session, stream))
    }

    fun startListeningForConnectedLiveSession(isMaster: Boolean, liveSession: LiveSession? = null) {
        // Stops the role's event stream first; starting happens in the completion closure.
        stopListeningForConnectedLiveSession(isMaster, liveSession, LiveSessionSocketManagerStartListeningForConnectedLiveSessionClosure(this, isMaster, liveSession))
    }

    fun startLiveMessagesStreamListener(session: LiveSession? = null, stream: ((LiveSessionMessage) -> Unit)? = null) {
        // The session goes to the closure that runs after the current message stream is stopped.
        stopLiveMessagesStreamListener(LiveSessionSocketManagerStartLiveMessagesStreamListenerClosure(this, session))
    }

    fun startLiveSession(
        track: Track,
        trackProvider: TrackProvider,
        timestampStart: Long,
        offset: Long = 0
    ) {
        refreshSocketConnection(LiveSessionSocketManagerStartLiveSessionClosure(this, track, trackProvider, timestampStart, offset))
    }

    fun stopEventStreamListener(
        hookType: LiveSessionHookType = LiveSessionHookType.ALL,
        eventStreamId: String? = null,
        onCompletion: (() -> Unit)? = null
    ) {
        refreshSocketConnection(LiveSessionSocketManagerStopEventStreamListenerClosure(this, eventStreamId, hookType, onCompletion))
    }

    fun stopLiveMessagesStreamListener(onCompletion: (() -> Unit)? = null) {
        refreshSocketConnection(LiveSessionSocketManagerStopLiveMessagesStreamListenerClosure(this, onCompletion))
    }

    fun stopLiveSession() {
        refreshSocketConnection(LiveSessionSocketManagerStopLiveSessionClosure(this))
    }

    internal fun stopListeningForConnectedLiveSession(isMaster: Boolean, session: LiveSession? = null, onCompletion: (() -> Unit)? = null) {
        // Goes through the singleton instance rather than this. The caller's onCompletion is
        // wrapped in a closure.
        instance.stopEventStreamListener(if (isMaster) { LiveSessionHookType.MASTER } else { LiveSessionHookType.SLAVE }, onCompletion = LiveSessionSocketManagerStopListeningForConnectedLiveSessionClosure(onCompletion))
    }

    internal fun isSocketActive(): Boolean {
        var result = false

        serviceSocket?.apply {
            // getState(true) also asks an idle channel to start connecting. READY, CONNECTING and
            // IDLE count as active; TRANSIENT_FAILURE and SHUTDOWN do not.
            result = (getState(true) == ConnectivityState.READY || getState(true) == ConnectivityState.CONNECTING
                        || getState(true) == ConnectivityState.IDLE) && (!isShutdown() && !isTerminated())
        }

        return result
    }

    internal fun loadSessionListenerUsers() {
        refreshSocketConnection(LiveSessionSocketManagerLoadSessionListenerUsersClosure(this))
    }

    internal fun sessionKeepAliveStart() {
        refreshSocketConnection(LiveSessionSocketManagerSessionKeepAliveStartClosure(this))
    }

    internal fun sessionKeepAliveStop() {
        sessionKeepAliveStream?.apply {
            // A cancelled stream returns early and keeps its reference.
            if (isCancelled) return

            if (isOpen()) {
                try {
                    close()
                    // The reference is cleared only after close succeeds. If close throws, the
                    // stream is kept and the error is printed.
                    sessionKeepAliveStream = null
                }
                catch (e: Exception) { e.printStackTrace() }
            }
        }
    }

    /**
     * By default remoteTimestamp is 0 and session is null; both are handed to the sync closure
     * unchanged.
     */
    internal fun syncTimeDelta(session: LiveSession? = null, remoteTimestamp: Long = 0, onCompletion: (() -> Unit)? = null) {
        refreshSocketConnection(LiveSessionSocketManagerSyncTimeDeltaClosure(this, onCompletion, session, remoteTimestamp))
    }
}

/** Hands [value] to the observers from any thread (the gRPC callbacks run off the main thread). */
internal fun <T> MutableLiveData<T>.publish(value: T) = postValue(value)
