// Stand-in for the app's live-session sync server (sync-server.example:21134): the gRPC service liveProtocol.LiveSessionSync
// of app/message/LiveSessionSyncGrpc.java, in plaintext on 127.0.0.1. It keeps live sessions, listeners and chat in memory
// and fans events out to the app's update listeners. Test code only; the app reaches it through the setting
// co.lanvabex.syncServer (= `address`).
package standin

import app.message.Counters
import app.message.EmptyMessage
import app.message.FourStringMessage
import app.message.ItemList
import app.message.LabelList
import app.message.LiveSessionSyncGrpc
import app.message.MixedMessage
import app.message.NameMessage
import app.message.ThreeStringMessage
import app.message.TimeSyncMasterMessage
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.GeneratedMessageLite
import com.google.protobuf.MessageLite
import io.grpc.Context
import io.grpc.Contexts
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.Server
import io.grpc.ServerCall
import io.grpc.ServerCallHandler
import io.grpc.ServerInterceptor
import io.grpc.ServerInterceptors
import io.grpc.ServerServiceDefinition
import io.grpc.Status
import io.grpc.StatusRuntimeException
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.stub.ServerCallStreamObserver
import io.grpc.stub.ServerCalls
import io.grpc.stub.StreamObserver
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The live-session server: `start()`, `stop()`, `address` ("127.0.0.1:PORT", the value for co.lanvabex.syncServer).
 *
 * Every call needs the metadata `authorization: <token>`; [userIdForToken] maps it to a user id, else UNAUTHENTICATED.
 * [userJson] gives a user's User JSON (the sessions' `user`, the listener items), [trackJson] a track's Track JSON (the
 * sessions' `track`, which listeners play). [onSessionChange] hears a session's host view whenever it changes and null
 * when it ends (e.g. to put it into the REST feed). A participant that sends no keep-alive for [keepAliveTimeoutMs]
 * is dropped (the host's session ends).
 *
 * LiveSession JSON as co.lanvabex.models.LiveSession reads it: ms timestamps, `id` = `sessionDocumentId` = the session id;
 * the host's view has isMaster = true and userId/user = the host, a listener's view isMaster = false and userId/user =
 * that listener (the app's join/leave handlers read the listener from it). Chat messages: LiveSessionMessage JSON with
 * the timestamp in epoch seconds. [sessions] holds every session so far (ended ones with live = false); read it under
 * `synchronized(liveSessionStandIn)`.
 */
class LiveSessionStandIn(
    private val userIdForToken: (String) -> String?,
    private val userJson: (String) -> String?,
    private val trackJson: (String) -> String? = { null },
    private val onSessionChange: (sessionId: String, hostView: String?) -> Unit = { _, _ -> },
    private val keepAliveTimeoutMs: Long = 45_000
) {
    class Message(val id: String, val body: String, val sessionId: String, val userId: String, val timestamp: Long /* epoch s */)

    class Session(val id: String, val hostId: String) {
        var trackId = ""
            internal set
        var providerId = 0
            internal set
        /** When the track started (ms; start of a resume or seek minus the offset into the track). */
        var timestampStart = 0L
            internal set
        var timestampEnd = 0L
            internal set
        var trackDuration = 0L
            internal set
        var live = true
            internal set
        /** listener id -> time of its last sign of life (ms) */
        val listeners = LinkedHashMap<String, Long>()
        val messages = mutableListOf<Message>()
        internal var hostSeen = 0L
    }

    /** An open server stream of one user: an update listener (type = hook type) or a chat stream. */
    private class Sub<T>(val userId: String, val type: String, val sessionId: String, val out: StreamObserver<T>)

    val sessions = LinkedHashMap<String, Session>()
    private val hooks = mutableListOf<Sub<ThreeStringMessage>>()
    private val chats = mutableListOf<Sub<MixedMessage>>()
    private var server: Server? = null
    private var sweeper: ScheduledExecutorService? = null

    val address: String get() = "127.0.0.1:${server!!.port}"

    /** Whether [userId] has an update listener of hook [type] open (the app opens its own a while after a start or join). */
    fun listens(userId: String, type: String) = synchronized(this) { hooks.any { it.userId == userId && it.type == type } }

    fun start() {
        if (server != null) return
        server = NettyServerBuilder.forAddress(InetSocketAddress("127.0.0.1", 0))
            .addService(ServerInterceptors.intercept(service(), Authorization()))
            .build()
            .start()
        val period = (keepAliveTimeoutMs / 3).coerceAtLeast(50)
        sweeper = Executors.newSingleThreadScheduledExecutor { Thread(it, "live-session-keep-alive").apply { isDaemon = true } }
            .also { it.scheduleAtFixedRate(::sweep, period, period, TimeUnit.MILLISECONDS) }
    }

    fun stop() {
        sweeper?.shutdownNow()
        sweeper = null
        server?.shutdownNow()?.awaitTermination(5, TimeUnit.SECONDS)
        server = null
    }

    // region wiring

    private inner class Authorization : ServerInterceptor {
        override fun <ReqT, RespT> interceptCall(call: ServerCall<ReqT, RespT>, headers: Metadata,
                                                 next: ServerCallHandler<ReqT, RespT>): ServerCall.Listener<ReqT> {
            val userId = headers.get(AUTHORIZATION)?.let(userIdForToken)
            if (userId == null) {
                call.close(Status.UNAUTHENTICATED.withDescription("no valid authorization token"), Metadata())
                return object : ServerCall.Listener<ReqT>() {}
            }
            return Contexts.interceptCall(Context.current().withValue(USER, userId), call, headers, next)
        }
    }

    private fun service(): ServerServiceDefinition =
        ServerServiceDefinition.builder(MethodDescriptor.extractFullServiceName(LiveSessionSyncGrpc.getStartLiveSessionMethod().fullMethodName))
            .addMethod(LiveSessionSyncGrpc.getStartLiveSessionMethod(), ServerCalls.asyncUnaryCall { req, out ->
                respond(out) { startLiveSession(USER.get(), Fields(req)) }
            })
            .addMethod(LiveSessionSyncGrpc.getStopLiveSessionMethod(), ServerCalls.asyncUnaryCall { req, out ->
                respond(out) { stopLiveSession(USER.get(), req.text) }
            })
            .addMethod(LiveSessionSyncGrpc.getStartLiveSessionUpdateListenerMethod(), ServerCalls.asyncServerStreamingCall { req, out ->
                listen(USER.get(), req, out)
            })
            .addMethod(LiveSessionSyncGrpc.getStopLiveUpdateListenerMethod(), ServerCalls.asyncUnaryCall { req, out ->
                respond(out) { stopListening(USER.get(), req.first, null) }
            })
            .addMethod(LiveSessionSyncGrpc.getStopLiveSessionUpdateListenerMethod(), ServerCalls.asyncUnaryCall { req, out ->
                respond(out) { stopListening(USER.get(), req.first, req.second) }
            })
            .addMethod(LiveSessionSyncGrpc.getListenToLiveMessagesMethod(), ServerCalls.asyncServerStreamingCall { req, out ->
                listenToMessages(USER.get(), req.text, out)
            })
            .addMethod(LiveSessionSyncGrpc.getStopListeningToLiveMessagesMethod(), ServerCalls.asyncUnaryCall { _, out ->
                respond(out) { USER.get().let { user -> finish(chats) { it.userId == user } }; EMPTY }
            })
            .addMethod(LiveSessionSyncGrpc.getSendMessageMethod(), ServerCalls.asyncUnaryCall { req, out ->
                respond(out) { sendMessage(USER.get(), Fields(req)) }
            })
            .addMethod(LiveSessionSyncGrpc.getGetLiveListenersMethod(), ServerCalls.asyncServerStreamingCall { req, out ->
                respond(out) { liveListeners(req.text) }
            })
            .addMethod(LiveSessionSyncGrpc.getGetLiveListenerIdsMethod(), ServerCalls.asyncServerStreamingCall { req, out ->
                respond(out) { liveListenerIds(req.text) }
            })
            .addMethod(LiveSessionSyncGrpc.getKeepAliveSessionMethod(), ServerCalls.asyncClientStreamingCall { out ->
                keepAlive(USER.get(), out)
            })
            .addMethod(LiveSessionSyncGrpc.getTimeSyncMasterMethod(), ServerCalls.asyncBidiStreamingCall { out ->
                USER.get().let { user -> oneShot(out) { timeSyncMaster(user, Fields(it)) } }
            })
            .addMethod(LiveSessionSyncGrpc.getTimeSyncSlaveMethod(), ServerCalls.asyncBidiStreamingCall { out ->
                USER.get().let { user -> oneShot(out) { timeSyncSlave(user, Fields(it)) } }
            })
            .build()

    /** Answers a call with one message (made under the lock) and completes it; a refusal ends it with its status. */
    private fun <T> respond(out: StreamObserver<T>, reply: () -> T) {
        val message = try {
            synchronized(this) { reply() }
        } catch (e: StatusRuntimeException) {
            return out.onError(e)
        }
        out.onNext(message)
        out.onCompleted()
    }

    /** A time-sync stream: the first message gets the reply (enabled = true) and the call completes right after it. */
    private fun <T> oneShot(out: StreamObserver<T>, reply: (T) -> T) = object : StreamObserver<T> {
        private var answered = false

        override fun onNext(value: T) {
            if (answered) return
            answered = true
            respond(out) { reply(value) }
        }

        override fun onError(t: Throwable) {}

        override fun onCompleted() {
            if (answered) return
            answered = true
            out.onCompleted()
        }
    }

    /** Keeps a server stream open in [list] until the client stops or cancels it. */
    private fun <T> register(list: MutableList<Sub<T>>, sub: Sub<T>) {
        list += sub
        (sub.out as ServerCallStreamObserver<T>).setOnCancelHandler { synchronized(this) { list.remove(sub) } }
    }

    /** Sends [message] to the streams that [which] picks; drops those whose call has gone. */
    private fun <T> fanOut(list: MutableList<Sub<T>>, message: T, which: (Sub<T>) -> Boolean) {
        list.removeAll(list.filter(which).filter { runCatching { it.out.onNext(message) }.isFailure })
    }

    /** Completes and drops the streams that [which] picks. */
    private fun <T> finish(list: MutableList<Sub<T>>, which: (Sub<T>) -> Boolean) {
        list.filter(which).forEach {
            list.remove(it)
            runCatching { it.out.onCompleted() }
        }
    }

    // endregion

    // region sessions

    /**
     * Record: 1 title (host: its current session id or ""; listener: the session to join), 2 author, 3 summary = trackId,
     * 4 priority = providerId, 5 createdAt / 6 updatedAt = track start / end (ms), 7 version = duration (ms),
     * 8 published (true = host), 9 size = offset into the track (ms). The reply's third is the caller's LiveSession.
     */
    private fun startLiveSession(user: String, record: Fields): ThreeStringMessage {
        val (event, session, view) = if (record.b(8)) host(user, record) else join(user, record.s(1))
        return eventMessage(event, session, view)
    }

    /** Starts a session, or on a repeated start of the host's session switches the track or seeks. */
    private fun host(user: String, record: Fields): Triple<String, Session, JsonObject> {
        val current = sessions[record.s(1)]?.takeIf { it.live && it.hostId == user }
        leaveAll(user, current)
        val session = current ?: Session(UUID.randomUUID().toString(), user).also { sessions[it.id] = it }
        val event = when {
            current == null -> START
            session.trackId != record.s(3) || session.providerId != record.l(4).toInt() -> TRACK_SWITCH
            else -> SEEK
        }
        session.trackId = record.s(3)
        session.providerId = record.l(4).toInt()
        session.timestampStart = record.l(5) - record.l(9)
        session.timestampEnd = record.l(6) - record.l(9)
        session.trackDuration = record.l(7)
        session.hostSeen = now()
        emit(session, event, hostView(session))
        publish(session)
        return Triple(event, session, hostView(session))
    }

    private fun join(user: String, sessionId: String): Triple<String, Session, JsonObject> {
        val session = liveSession(sessionId)
        if (user == session.hostId) return Triple(JOIN, session, hostView(session))
        leaveAll(user, session)
        if (session.listeners.put(user, now()) == null) {
            emit(session, JOIN, view(session, user, false))
            emit(session, UPDATE, hostView(session))
            publish(session)
        }
        return Triple(JOIN, session, view(session, user, false))
    }

    /** The host's stop ends the session; a listener's stop leaves it. */
    private fun stopLiveSession(user: String, sessionId: String): EmptyMessage {
        val session = liveSession(sessionId)
        when (user) {
            session.hostId -> end(session)
            in session.listeners -> leave(session, user)
            else -> throw Status.PERMISSION_DENIED.withDescription("$user is not in session $sessionId").asRuntimeException()
        }
        return EMPTY
    }

    /** A user is in one session at a time: ends the sessions they host and leaves the ones they listen to, but [keep]. */
    private fun leaveAll(user: String, keep: Session?) {
        sessions.values.filter { it.live && it !== keep }.forEach {
            if (it.hostId == user) end(it) else if (user in it.listeners) leave(it, user)
        }
    }

    private fun leave(session: Session, user: String) {
        session.listeners.remove(user)
        emit(session, LEAVE, view(session, user, false))
        emit(session, UPDATE, hostView(session))
        publish(session)
    }

    private fun end(session: Session) {
        session.live = false
        emit(session, STOP, hostView(session))
        finish(hooks) { it.sessionId == session.id }
        finish(chats) { it.sessionId == session.id }
        onSessionChange(session.id, null)
    }

    private fun liveSession(id: String) = sessions[id]?.takeIf { it.live }
        ?: throw Status.NOT_FOUND.withDescription("no live session $id").asRuntimeException()

    private fun participants(session: Session) = listOf(session.hostId) + session.listeners.keys

    /** ItemList: one Item per participant, host first {1 name = userId, 2 enabled = isMaster, 3 value = User JSON}. */
    private fun liveListeners(sessionId: String): ItemList {
        val session = liveSession(sessionId)
        return ItemList.getDefaultInstance().withFields(1 to participants(session).map {
            encode(1 to it, 2 to (it == session.hostId), 3 to (userJson(it) ?: ""))
        })
    }

    /** LabelList: one Label {1 text = userId} per participant, host first. */
    private fun liveListenerIds(sessionId: String): LabelList =
        LabelList.getDefaultInstance().withFields(1 to participants(liveSession(sessionId)).map { encode(1 to it) })

    /** NameMessage {name = session id} pings mark the caller alive; the stream's end is answered with EmptyMessage. */
    private fun keepAlive(user: String, out: StreamObserver<EmptyMessage>) = object : StreamObserver<NameMessage> {
        override fun onNext(value: NameMessage) = synchronized(this@LiveSessionStandIn) { touch(user, value.name) }

        override fun onError(t: Throwable) {}

        override fun onCompleted() = respond(out) { EMPTY }
    }

    private fun touch(user: String, sessionId: String) {
        val session = sessions[sessionId]?.takeIf { it.live } ?: return
        if (user == session.hostId) session.hostSeen = now() else if (user in session.listeners) session.listeners[user] = now()
    }

    private fun sweep() = synchronized(this) {
        val cutoff = now() - keepAliveTimeoutMs
        sessions.values.filter { it.live }.forEach { session ->
            if (session.hostSeen < cutoff) end(session)
            else session.listeners.filterValues { it < cutoff }.keys.forEach { leave(session, it) }
        }
    }

    /**
     * TimeSyncMasterMessage: 1 sessionId, 2 requestTime, 3 receiveTime, 4 responseTime, 5 ackTime, 6 completeTime,
     * 7 enabled. The reply carries the session's track start (responseTime) and the server's time (completeTime).
     */
    private fun timeSyncMaster(user: String, message: Fields): TimeSyncMasterMessage {
        val session = liveSession(message.s(1))
        if (session.hostId != user) throw Status.PERMISSION_DENIED.withDescription("$user does not host ${session.id}").asRuntimeException()
        touch(user, session.id)
        return TimeSyncMasterMessage.getDefaultInstance().withFields(1 to session.id, 2 to message.l(2), 3 to message.l(3),
            4 to session.timestampStart, 5 to message.l(5), 6 to now(), 7 to true)
    }

    /**
     * Counters: 1 label = sessionId, 2 startTime, 3 endTime, 4 bytesSent, 5 bytesReceived, 6 retryCount, 7 enabled. The reply's
     * bytesSent is the host's track start (ms; host, server and listener share the clock), from which the listener seeks.
     */
    private fun timeSyncSlave(user: String, counters: Fields): Counters {
        val session = liveSession(counters.s(1))
        touch(user, session.id)
        return Counters.getDefaultInstance().withFields(1 to session.id, 2 to now(), 3 to counters.l(3), 4 to session.timestampStart,
            5 to counters.l(5), 6 to counters.l(6) + 1, 7 to true)
    }

    // endregion

    // region update listeners and chat

    /** FourStringMessage {1 session id, 2 userId, 3 hook type, 4 sessionDocumentId}; without a session a hook hears them all. */
    private fun listen(user: String, request: FourStringMessage, out: StreamObserver<ThreeStringMessage>) = synchronized(this) {
        if (request.third !in HOOK_TYPES) {
            return@synchronized out.onError(Status.INVALID_ARGUMENT.withDescription("hook type '${request.third}'").asRuntimeException())
        }
        val hook = Sub(user, request.third, request.first.ifEmpty { request.fourth }, out)
        val ended = sessions[hook.sessionId]?.takeUnless { it.live }
        if (ended == null) return@synchronized register(hooks, hook)
        out.onNext(eventMessage(STOP, ended, hostView(ended)))
        out.onCompleted()
    }

    /** Stops the caller's update listeners of a hook type (hookTypeAll: every type), of one session or all. */
    private fun stopListening(user: String, type: String, sessionId: String?): EmptyMessage {
        finish(hooks) { it.userId == user && (type == ALL || it.type == type) && (sessionId == null || it.sessionId == sessionId) }
        return EMPTY
    }

    /**
     * ThreeStringMessage {1 event key, 2 session id, 3 LiveSession JSON} to the update listeners of the session (and to its
     * participants' listeners without a session); viewers get only the host's view (no join/leave).
     */
    private fun emit(session: Session, event: String, view: JsonObject) {
        val forViewers = event != JOIN && event != LEAVE
        fanOut(hooks, eventMessage(event, session, view)) { hook ->
            (forViewers || hook.type != VIEWER) && if (hook.sessionId.isNotEmpty()) hook.sessionId == session.id
            else hook.type == VIEWER || hook.userId == session.hostId || hook.userId in session.listeners
        }
    }

    private fun eventMessage(event: String, session: Session, view: JsonObject) =
        ThreeStringMessage.getDefaultInstance().withFields(1 to event, 2 to session.id, 3 to view.toString())

    /** A session's chat: the messages so far, then the other participants' new ones (the sender has its own in the reply). */
    private fun listenToMessages(user: String, sessionId: String, out: StreamObserver<MixedMessage>) = synchronized(this) {
        val session = try {
            liveSession(sessionId)
        } catch (e: StatusRuntimeException) {
            return@synchronized out.onError(e)
        }
        session.messages.forEach { out.onNext(chatMessage(it)) }
        register(chats, Sub(user, CHAT, session.id, out))
    }

    /** MixedMessage {1 body, 2 uuid, 3 sessionId, 4 userId, 5 count = epoch s}; the reply adds 6 fifth = LiveSessionMessage JSON. */
    private fun sendMessage(user: String, request: Fields): MixedMessage {
        val session = liveSession(request.s(3))
        val message = Message(request.s(2).ifEmpty { UUID.randomUUID().toString() }, request.s(1), session.id, user,
            request.l(5).takeIf { it > 0 } ?: (now() / 1000))
        session.messages += message
        val reply = chatMessage(message)
        fanOut(chats, reply) { it.sessionId == session.id && it.userId != user }
        return reply
    }

    private fun chatMessage(m: Message): MixedMessage {
        val json = JsonObject().apply {
            addProperty("id", m.id)
            addProperty("body", m.body)
            addProperty("sessionId", m.sessionId)
            addProperty("userId", m.userId)
            addProperty("timestamp", m.timestamp)
            add("user", parse(userJson(m.userId)))
        }
        return MixedMessage.getDefaultInstance().withFields(1 to m.body, 2 to m.id, 3 to m.sessionId, 4 to m.userId,
            5 to m.timestamp, 6 to json.toString())
    }

    // endregion

    // region JSON

    private fun hostView(session: Session) = view(session, session.hostId, true)

    private fun view(session: Session, userId: String, isMaster: Boolean) = JsonObject().apply {
        addProperty("sessionDocumentId", session.id)
        addProperty("id", session.id)
        addProperty("userId", userId)
        addProperty("trackId", session.trackId)
        addProperty("providerId", session.providerId)
        addProperty("timestampStart", session.timestampStart)
        addProperty("timestampEnd", session.timestampEnd)
        addProperty("trackDuration", session.trackDuration)
        addProperty("listenerCount", session.listeners.size)
        addProperty("isMaster", isMaster)
        add("user", parse(userJson(userId)))
        add("track", parse(trackJson(session.trackId)))
        add("liveListeners", JsonArray())
    }

    private fun publish(session: Session) = onSessionChange(session.id, hostView(session).toString())

    private fun parse(json: String?): JsonElement = json?.let { JsonParser.parseString(it) } ?: JsonNull.INSTANCE

    // endregion

    /** A message's fields by number, read from its wire form (the app's lite classes don't expose every field). */
    private class Fields(message: MessageLite) {
        private val values = HashMap<Int, Any>()

        init {
            val input = CodedInputStream.newInstance(message.toByteArray())
            while (true) {
                val tag = input.readTag()
                when {
                    tag == 0 -> break
                    tag and 7 == 0 -> values[tag ushr 3] = input.readInt64()
                    tag and 7 == 2 -> values[tag ushr 3] = input.readStringRequireUtf8()
                    else -> input.skipField(tag)
                }
            }
        }

        fun s(number: Int) = values[number] as? String ?: ""
        fun l(number: Int) = values[number] as? Long ?: 0L
        fun b(number: Int) = l(number) != 0L
    }

    companion object {
        private const val START = "liveStart"
        private const val STOP = "liveStop"
        private const val TRACK_SWITCH = "liveTrackSwitch"
        private const val SEEK = "liveSessionSeek"
        private const val JOIN = "liveListenerJoin"
        private const val LEAVE = "liveListenerLeave"
        private const val UPDATE = "liveListenerUpdate"
        private const val ALL = "hookTypeAll"
        private const val VIEWER = "hookTypeViewer"
        private const val CHAT = "chat"
        private val HOOK_TYPES = setOf(ALL, "hookTypeMaster", "hookTypeSlave", VIEWER)

        private val USER: Context.Key<String> = Context.key("userId")
        private val AUTHORIZATION: Metadata.Key<String> = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER)
        private val EMPTY: EmptyMessage = EmptyMessage.getDefaultInstance()

        private fun now() = System.currentTimeMillis()

        /** This message type with the given fields (number to String / Long / Boolean / encoded message, or a list of
         *  them), made through the type's own parser. */
        private fun <T : GeneratedMessageLite<T, *>> T.withFields(vararg fields: Pair<Int, Any>): T =
            parserForType.parseFrom(encode(*fields))

        private fun encode(vararg fields: Pair<Int, Any>): ByteArray {
            val bytes = ByteArrayOutputStream()
            val out = CodedOutputStream.newInstance(bytes)
            fun put(number: Int, value: Any?) {
                when (value) {
                    is String -> out.writeString(number, value)
                    is Long -> out.writeInt64(number, value)
                    is Boolean -> out.writeBool(number, value)
                    is ByteArray -> out.writeBytes(number, ByteString.copyFrom(value))
                    is List<*> -> value.forEach { put(number, it) }
                }
            }
            fields.forEach { (number, value) -> put(number, value) }
            out.flush()
            return bytes.toByteArray()
        }
    }
}
