// Stand-in for the app's own REST backend (https://backend.example: every endpoint of co.lanvabex.managers.RESTManager,
// including the /spotify token service). An in-memory HTTP server on 127.0.0.1 that does the work from the app's own
// calls. Test code only; the app reaches it through the setting co.lanvabex.backendUrl (= `url`).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The backend: `start()`, `stop()`, `url`. Responses use the envelope {data, code, zipped}; dates go out in epoch seconds
 * and are read in seconds or milliseconds. Auth: /account/auth issues Bearer tokens (also for a bare userId); a
 * protected call without a valid token gets HTTP 401, except while the store has no user at all (then code 401 in the
 * envelope, so the app's authenticator doesn't loop). The store is public: read it under `synchronized(backend)`.
 * Seeders: addUser, addTrack (also into the YouTube catalog), addPlaylist, addPost, addPopup, follow;
 * validationCodeFor(userId) gives the last SMS code sent to a user.
 */
class BackendStandIn(val youtube: YoutubeApiStandIn = YoutubeApiStandIn(), private val port: Int = 0) {

    class UserRec(val id: String, var phone: String? = null) {
        var email: String? = null
        var username: String? = null
        var facebookId: String? = null
        var googleId: String? = null
        var deviceToken: String? = null
        var oldId: Long? = null
        var region: JsonObject? = null
        var isOfficial = false
        var isTopUser = false
        var isSuper = false
        var isPromoted = false
        var phoneValidated = false
        var nextVerification = 0L
        var lastLogin: Long? = null
        var lastUpdate = now()
        var profile: ProfileRec? = null
        val notifications = linkedMapOf(1 to true, 2 to true, 3 to true, 4 to true)
        val phoneContacts = linkedSetOf<String>()
        val facebookContacts = linkedSetOf<String>()
    }

    class ProfileRec(var firstName: String = "", var lastName: String = "") {
        var urlAvatarImage: String? = null
        var metaGender: String? = null
        var metaStatus: String? = null
        var metaBio: String? = null
        var metaSocialInstagram: String? = null
        var privacyMode = 0
        var lastUpdate = now()
    }

    class ProviderRec(val providerId: Int, val internalId: String, val playUrl: String, val duration: Long, val regionCode: String? = null)

    class TrackRec(val id: String, val name: String, val artistName: String, var artworkUrl: String) {
        val artistId get() = "artist-" + artistName.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), "-")
        val providers = mutableListOf<ProviderRec>()
        var countPlays = 0L
        val likes = linkedSetOf<String>()
        val duration get() = (providers.firstOrNull { it.providerId == YOUTUBE } ?: providers.firstOrNull())?.duration ?: 0L
    }

    class Entry(val trackId: String, val order: Int, val updated: Long, val updatingUserId: String?)

    /** editors holds the owner and the users who joined the social playlist. */
    class PlaylistRec(val id: String, val ownerId: String?, var title: String) {
        var privacyMode = 0
        val created = now()
        var updated = created
        var isSyncing = false
        var musicProviderId: Int? = null
        var musicProviderPlaylistId: String? = null
        var coverUrl = "" // its cover as a chart
        val entries = mutableListOf<Entry>()
        val editors = linkedSetOf<String>()
        val followers = linkedSetOf<String>()
    }

    /** A post; `raw` is its data when it isn't derived from dataId; generatedFor marks feed-only cards. */
    class PostRec(val id: String, val type: String, val userId: String?, var dataId: String?, val raw: JsonElement? = null,
                  val generatedFor: String? = null) {
        val created = now()
        var timestamp = created
        var variation: String? = null
        var countShares = 0L
        val likes = linkedSetOf<String>()
    }

    class CommentRec(val id: String, val postId: String, val userId: String, val body: String) { val timestamp = now() }

    class EmotionRec(val id: String, val userId: String, val trackId: String, var emotionId: Int) { var timestamp = now() }

    class TagRec(val id: String, val userId: String, val trackId: String, val latitude: Double, val longitude: Double) { val timestamp = now() }

    /** userId is the actor, targetUserId the one alerted. */
    class AlertRec(val id: String, val type: String, val dataId: String, val userId: String, val targetUserId: String) {
        val timestamp = now()
        var previewed: Long? = null
    }

    class ShareRec(val id: String, val userId: String, val type: String, val dataId: String) {
        val timestamp = now()
        val viewedBy = linkedSetOf<String>()
    }

    /** Panel content: kind "ad", "music" or "popup"; json holds the model's fields. */
    class PanelRec(val id: String, val kind: String, val json: JsonObject) {
        val timestamp = now()
        val clicks = mutableListOf<String>()
    }

    class ReportRec(val reporterId: String, val targetId: String, val reason: String, val dataType: String)

    class PlayRec(val userId: String, val trackId: String, val providerId: Int, val latitude: Double?, val longitude: Double?) { val timestamp = now() }

    class LiveHistoryRec(val id: String, val userId: String, val trackIds: List<String>, val timestampStart: Long, val timestampEnd: Long, val maxListeners: Long)

    class TokenRec(val userId: String, val expires: Long)

    private class FeedCursor(val ids: List<String>, val generation: Int) { var next = 0 }

    private class ApiError(val code: Int) : RuntimeException("code $code")

    val users = LinkedHashMap<String, UserRec>()
    val tracks = LinkedHashMap<String, TrackRec>()
    val playlists = LinkedHashMap<String, PlaylistRec>()
    val posts = LinkedHashMap<String, PostRec>()
    val comments = mutableListOf<CommentRec>()
    val emotions = LinkedHashMap<String, EmotionRec>()
    val tags = mutableListOf<TagRec>()
    val alerts = mutableListOf<AlertRec>()
    val shares = LinkedHashMap<String, ShareRec>()
    val panels = LinkedHashMap<String, PanelRec>()
    val reports = mutableListOf<ReportRec>()
    val plays = mutableListOf<PlayRec>()
    /** follower id -> ids of the users they follow */
    val following = HashMap<String, MutableSet<String>>()
    /** users linked by a contacts or Facebook sync */
    val friends = HashMap<String, MutableSet<String>>()
    val tokens = HashMap<String, TokenRec>()
    /** Live sessions (LiveSession JSON by id, e.g. filled by the live-session stand-in) and their histories. */
    val liveSessions = LinkedHashMap<String, JsonObject>()
    val liveHistories = LinkedHashMap<String, LiveHistoryRec>()
    val presetAvatars = mutableListOf("https://avatars.example/preset/1.png", "https://avatars.example/preset/2.png", "https://avatars.example/preset/3.png")
    /** Spotify refresh token -> current access token */
    val spotifyTokens = HashMap<String, String>()
    private val spotifyCodes = HashSet<String>()
    private val codes = HashMap<String, String>()
    private val feeds = HashMap<String, FeedCursor>()

    private var server: HttpServer? = null

    // What the live-session stand-in needs of the backend: its tokens, users and tracks; running sessions show in the feed.
    fun liveUserId(token: String) = synchronized(this) { tokens[token]?.takeIf { it.expires > now() }?.userId }
    fun liveUserJson(id: String) = synchronized(this) { users[id]?.let { userJson(it, id).toString() } }
    fun liveTrackJson(id: String) = synchronized(this) { tracks[id]?.let { trackJson(it, null).toString() } }
    fun liveSessionChanged(id: String, view: String?) = synchronized(this) {
        if (view == null) liveSessions.remove(id) else liveSessions[id] = JsonParser.parseString(view).asJsonObject
    }

    /** e.g. "http://127.0.0.1:PORT": the value for co.lanvabex.backendUrl. */
    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun start() {
        youtube.start()
        if (server == null) server = loopbackServer(port, ::handle)
    }

    fun stop() {
        server?.stop(0)
        server = null
        youtube.stop()
    }

    // region seeders

    fun addUser(username: String, firstName: String = username, lastName: String = "", phone: String? = null, id: String = newId()): UserRec =
        synchronized(this) {
            UserRec(id, phone).also { u ->
                u.username = username
                u.phoneValidated = phone != null
                u.profile = ProfileRec(firstName, lastName)
                users[id] = u
            }
        }

    fun addTrack(name: String, artistName: String, durationSec: Long = 200, artworkUrl: String = "", id: String = newId()): TrackRec =
        synchronized(this) {
            val video = youtube.find(artistName, name) ?: youtube.addVideo(artistName, name, durationSec)
            TrackRec(id, name, artistName, artworkUrl.ifEmpty { video.thumbnailUrl }).also {
                it.providers += youtubeProvider(video)
                tracks[id] = it
            }
        }

    /** A playlist; a public one also gets its "playlist" post, as one made through the app does. */
    fun addPlaylist(ownerId: String, title: String, trackIds: List<String> = emptyList(), privacyMode: Int = 0, id: String = newId()): PlaylistRec =
        synchronized(this) {
            PlaylistRec(id, ownerId, title).also { p ->
                p.privacyMode = privacyMode
                p.editors += ownerId
                trackIds.forEachIndexed { i, t -> p.entries += Entry(t, i, now(), ownerId) }
                playlists[id] = p
                if (privacyMode == 0) activityPost("playlist", ownerId, id)
            }
        }

    /**
     * A post of any feed type. Its data comes from dataId (a track, playlist (also for "chart"), emotion tag, live session
     * or live history id) unless `data` is given; for panelContentAd/panelContentMusic `data` is the panel content,
     * stored as such.
     */
    fun addPost(type: String, userId: String? = null, dataId: String? = null, data: JsonElement? = null): PostRec = synchronized(this) {
        val kind = mapOf("panelContentAd" to "ad", "panelContentMusic" to "music")[type]
        if (kind != null && data is JsonObject) {
            val panel = PanelRec(data.s("id") ?: newId(), kind, data).also { panels[it.id] = it }
            PostRec(newId(), type, userId, panel.id)
        } else {
            PostRec(newId(), type, userId, dataId, data)
        }.also { posts[it.id] = it }
    }

    /** A welcome popup; for play_track / play_playlist / play_chart, actionData is the track or playlist id. */
    fun addPopup(title: String, actionType: String = "url", actionData: String = "", body: String = "", actionText: String = "",
                 imageUrl: String = ""): PanelRec = synchronized(this) {
        val json = obj("title" to title, "body" to body, "actionType" to actionType, "actionText" to actionText,
            "actionData" to actionData, "imageUrl" to imageUrl)
        PanelRec(newId(), "popup", json).also { panels[it.id] = it }
    }

    fun follow(followerId: String, followedId: String) = synchronized(this) { setFollow(followerId, followedId, true) }

    fun validationCodeFor(userId: String): String? = synchronized(this) { codes[userId] }

    // endregion

    // region routing

    private inner class Req(val ex: HttpExchange, private val params: List<String>, val raw: String, private val user: UserRec?) {
        val me: UserRec get() = user ?: throw ApiError(401)
        val body: JsonObject by lazy { runCatching { JsonParser.parseString(raw).asJsonObject }.getOrElse { JsonObject() } }
        operator fun get(i: Int) = params[i]
        fun num(i: Int) = params[i].toLongOrNull() ?: throw ApiError(400)
    }

    private class Route(val method: String, path: String, val open: Boolean, val enveloped: Boolean, val handler: (Req) -> Any?) {
        private val parts = path.trim('/').split('/')

        fun match(method: String, segments: List<String>): List<String>? {
            if (method != this.method || segments.size != parts.size) return null
            val params = mutableListOf<String>()
            for ((part, segment) in parts.zip(segments)) {
                if (part.startsWith("{")) params += segment else if (part != segment) return null
            }
            return params
        }
    }

    private val routes = mutableListOf<Route>()

    private fun on(method: String, path: String, open: Boolean = false, enveloped: Boolean = true, handler: (Req) -> Any?) {
        routes += Route(method, path, open, enveloped, handler)
    }

    private fun handle(ex: HttpExchange) {
        // Request bodies arrive with "Content-Encoding: gzip" although they are plain: they are read as they are.
        val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val segments = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }
            .map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        var params: List<String>? = null
        val route = routes.firstOrNull { r -> r.match(ex.requestMethod, segments)?.also { params = it } != null }
            ?: return reply(ex, 404, envelope(null, 404))
        val (status, body) = synchronized(this) {
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
            val user = token?.let { tokens[it] }?.takeIf { it.expires > now() }?.let { users[it.userId] }
            if (!route.open && user == null) {
                return@synchronized (if (token == null && users.isEmpty()) 200 else 401) to envelope(null, 401)
            }
            try {
                val data = j(route.handler(Req(ex, params!!, raw, user)))
                200 to (if (route.enveloped) envelope(data, 200) else data)
            } catch (e: ApiError) {
                if (route.enveloped) 200 to envelope(null, e.code) else e.code to obj("error" to e.message)
            }
        }
        reply(ex, status, body)
    }

    private fun envelope(data: JsonElement?, code: Int) = obj("data" to data, "code" to code, "zipped" to false)

    init {
        // account
        on("POST", "/account/auth", open = true) { r ->
            val b = r.body
            val u = when (b.s("authType")) {
                "authTypePhone" -> b.req("phone").let { phone ->
                    (users.values.firstOrNull { it.phone == phone } ?: newUser().also { it.phone = phone }).also { sendCode(it) }
                }
                "authTypeFacebook" -> b.req("facebookId").let { fb ->
                    users.values.firstOrNull { it.facebookId == fb } ?: newUser().also { it.facebookId = fb; linkContacts(it) }
                }
                "authTypeGoogle" -> b.req("googleId").let { g -> users.values.firstOrNull { it.googleId == g } ?: newUser().also { it.googleId = g } }
                "authTypeUserId", "authTypeMerge" -> users[b.req("userId")] ?: throw ApiError(404)
                else -> throw ApiError(400)
            }
            b.s("email")?.let { u.email = it }
            u.lastLogin = now()
            authResponse(u, issueToken(u))
        }
        on("GET", "/account/notifications") { r -> notificationsJson(r.me) }
        on("GET", "/account") { r -> userJson(r.me, r.me.id) }
        on("POST", "/account/migrate", open = true) { r ->
            val oldId = r.body.l("id") ?: throw ApiError(400)
            val u = users.values.firstOrNull { it.oldId == oldId } ?: throw ApiError(404)
            u.lastLogin = now()
            userJson(u, u.id)
        }
        on("GET", "/account/refreshToken") { r -> obj("token" to issueToken(r.me)) }
        on("POST", "/account/requestValidationCode") { r -> sendCode(r.me); authResponse(r.me, null) }
        on("POST", "/account/setup") { r ->
            val me = r.me
            val name = r.body.s("username") ?: ""
            if (name.isNotEmpty() && users.values.any { it.id != me.id && it.username.equals(name, true) }) throw ApiError(409)
            me.username = name
            r.body.s("email")?.let { me.email = it }
            me.lastUpdate = now()
            userJson(me, me.id)
        }
        on("POST", "/account/updateDeviceToken") { r -> r.me.deviceToken = r.body.s("deviceToken"); userJson(r.me, r.me.id) }
        on("POST", "/account/setupSocialIntegration") { r ->
            val me = r.me
            r.body.s("phone")?.let { me.phone = it }
            r.body.s("facebookId")?.let { me.facebookId = it }
            r.body.s("googleId")?.let { me.googleId = it }
            linkContacts(me)
            userJson(me, me.id)
        }
        // Blank names and missing fields keep what the profile has (the app sends only the avatar when it takes over FB's).
        on("POST", "/account/setupProfile") { r ->
            val p = profileOf(r.me)
            r.body.s("firstName")?.takeIf { it.isNotEmpty() }?.let { p.firstName = it }
            r.body.s("lastName")?.takeIf { it.isNotEmpty() }?.let { p.lastName = it }
            r.body.s("urlAvatarImage")?.let { p.urlAvatarImage = it }
            r.body.s("metaGender")?.let { p.metaGender = it }
            p.lastUpdate = now()
            profileJson(r.me)
        }
        on("PUT", "/account/notifications") { r ->
            r.body.a("notificationSettings").forEach { s -> r.me.notifications[s.i("id") ?: return@forEach] = s.get("enabled")?.asBoolean ?: false }
            notificationsJson(r.me)
        }
        on("POST", "/account/updateRegion") { r -> r.me.region = r.body; userJson(r.me, r.me.id) }
        on("POST", "/account/validatePhone") { r ->
            val me = r.me
            if (codes[me.id] == null || codes[me.id] != r.body.s("code")) throw ApiError(403)
            me.phoneValidated = true
            linkContacts(me)
            userJson(me, me.id)
        }
        on("GET", "/account/validateUsername/{username}") { r ->
            if (r[0].isBlank() || users.values.any { it.id != r.me.id && it.username.equals(r[0], true) }) throw ApiError(409)
            true
        }

        // alerts: a page served counts as seen
        on("GET", "/alerts/page/{page}") { r ->
            val page = alerts.filter { it.targetUserId == r.me.id }.asReversed().page(r.num(0))
            page.map { alertJson(it, r.me.id) }.also { page.forEach { a -> a.previewed = a.previewed ?: now() } }
        }
        on("GET", "/alerts/count") { r -> alerts.count { it.targetUserId == r.me.id && it.previewed == null }.toLong() }

        // emotions
        on("GET", "/emotions/tags/track/{trackId}/{excludedUserId}") { r ->
            emotions.values.filter { it.trackId == r[0] && it.userId != r[1] }.sortedByDescending { it.timestamp }.map { emotionJson(it, r.me.id) }
        }
        on("POST", "/emotions/tag/track") { r ->
            val me = r.me
            val track = track(r.body.req("trackId"))
            val emotionId = r.body.i("emotionId")?.takeIf { it in 1..EMOTIONS.size } ?: throw ApiError(400)
            val tag = emotions.values.firstOrNull { it.userId == me.id && it.trackId == track.id }?.apply { this.emotionId = emotionId; timestamp = now() }
                ?: EmotionRec(newId(), me.id, track.id, emotionId).also { emotions[it.id] = it }
            activityPost("emotionTag", me.id, tag.id)
            emotionJson(tag, me.id)
        }

        // feed: generation builds the caller's feed; GET /feed pages through it with a server-side cursor
        for (path in listOf("/feed/generate/initial", "/feed/generate")) {
            on("POST", path) { r -> generateFeed(r.me).map { postJson(it, r.me.id) } }
        }
        on("GET", "/feed") { r ->
            val cursor = feeds[r.me.id] ?: generateFeed(r.me).let { feeds.getValue(r.me.id) }
            // The app retries an empty first or second page forever, so a feed of 2+ posts fills both.
            val size = ((cursor.ids.size + 1) / 2).coerceIn(1, 10)
            val page = cursor.ids.drop(cursor.next).take(size)
            cursor.next += page.size
            page.mapNotNull { posts[it] }.map { postJson(it, r.me.id) }
        }

        on("GET", "/liveHistory/tracks/{liveSessionId}") { r ->
            (liveHistories[r[0]] ?: throw ApiError(404)).trackIds.mapNotNull { tracks[it] }.map { trackJson(it, r.me.id) }
        }

        // panel content
        for (kind in listOf("ad", "music", "popup")) {
            on("POST", "/panel/$kind/click/{id}") { r ->
                val panel = panels[r[0]]?.takeIf { it.kind == kind } ?: throw ApiError(404)
                panel.clicks += r.me.id
                panelJson(panel, r.me.id)
            }
        }
        on("GET", "/panel/popup/{lastLogin}") { r ->
            val since = ms(r.num(0)) / 1000
            panels.values.filter { it.kind == "popup" && it.timestamp / 1000 > since }.maxByOrNull { it.timestamp }?.let { panelJson(it, r.me.id) }
        }

        // playlists
        on("POST", "/playlists/track/add") { r ->
            val p = editable(r.body.req("playlistId"), r.me)
            val track = track(r.body.req("trackId"))
            if (p.entries.none { it.trackId == track.id }) {
                p.entries += Entry(track.id, r.body.i("order") ?: ((p.entries.maxOfOrNull { it.order } ?: -1) + 1), now(), r.me.id)
            }
            p.updated = now()
            playlistJson(p, r.me.id)
        }
        on("POST", "/playlists") { r ->
            val id = r.body.s("id")?.takeIf { it.isNotEmpty() } ?: newId()
            if (playlists.containsKey(id)) throw ApiError(409)
            val p = PlaylistRec(id, r.me.id, r.body.s("title") ?: "").also { it.editors += r.me.id; playlists[id] = it }
            applyPlaylistBody(p, r.body, r.me)
            if (p.privacyMode == 0) activityPost("playlist", r.me.id, p.id)
            playlistJson(p, r.me.id)
        }
        on("DELETE", "/playlists/id/{id}") { r ->
            val p = playlist(r[0])
            if (p.ownerId != r.me.id) throw ApiError(403)
            playlistJson(p, r.me.id).also {
                playlists.remove(p.id)
                posts.values.removeAll { it.dataId == p.id }
            }
        }
        on("DELETE", "/playlists/track/{playlistId}/{trackId}") { r ->
            val p = editable(r[0], r.me)
            p.entries.removeAll { it.trackId == r[1] }
            p.updated = now()
            playlistJson(p, r.me.id)
        }
        on("POST", "/playlists/follow/{playlistId}") { r ->
            val p = visible(r[0], r.me)
            if (p.ownerId != r.me.id && p.followers.add(r.me.id)) {
                p.updated = now()
                addAlert("playlistFollow", r.me.id, p.ownerId, p.id)
            }
            playlistJson(p, r.me.id)
        }
        // Unfollowing also leaves a social playlist (the app's "delete" of a playlist it doesn't own).
        on("DELETE", "/playlists/follow/{playlistId}") { r ->
            val p = playlist(r[0])
            p.followers.remove(r.me.id)
            if (p.ownerId != r.me.id) p.editors.remove(r.me.id)
            p.updated = now()
            playlistJson(p, r.me.id)
        }
        on("GET", "/playlists/emotion/{emotionId}") { r ->
            val emotionId = r.num(0).toInt()
            val ids = emotions.values.filter { it.emotionId == emotionId }.groupingBy { it.trackId }.eachCount()
                .entries.sortedByDescending { it.value }.map { it.key }
            playlistJson(virtualPlaylist("emotion-$emotionId", EMOTIONS.getOrElse(emotionId - 1) { "emotion" }, ids), r.me.id)
        }
        on("GET", "/playlists/id/{id}") { r -> playlistJson(visible(r[0], r.me), r.me.id) }
        on("GET", "/playlists/just4me") { r -> playlistJson(virtualPlaylist("just4me-${r.me.id}", "Just 4 Me", just4Me(r.me.id)), r.me.id) }
        on("GET", "/playlists/count/user/{userId}") { r -> playlistsOf(r[0], r.me.id).size.toLong() }
        on("GET", "/playlists/user/{userId}") { r -> playlistsOf(r[0], r.me.id).map { playlistJson(it, r.me.id) } }
        on("POST", "/playlists/social/join") { r ->
            val p = playlist(r.body.req("playlistId"))
            val share = shares[r.body.req("dataShareId")]
            if (share == null || share.type != "playlistInvite" || share.dataId != p.id) throw ApiError(403)
            if (p.editors.add(r.me.id)) {
                p.updated = now()
                addAlert("playlistSocialJoin", r.me.id, p.ownerId, p.id)
            }
            playlistJson(p, r.me.id)
        }
        // Mine (owned, social, followed) updated since fromTime, oldest first, 20 a page; an empty page ends it.
        on("GET", "/playlists/load/{fromTime}/{page}") { r ->
            val since = ms(r.num(0)) / 1000
            playlists.values.filter { r.me.id in it.editors || r.me.id in it.followers }.filter { it.updated / 1000 >= since }
                .sortedWith(compareBy({ it.updated }, { it.id })).page(r.num(1)).map { playlistJson(it, r.me.id) }
        }
        on("GET", "/playlists/syncCount") { r -> playlists.values.count { it.ownerId == r.me.id && it.isSyncing } }
        on("PUT", "/playlists/rename/{playlistId}") { r ->
            val p = editable(r[0], r.me)
            p.title = r.body.req("title")
            p.updated = now()
            playlistJson(p, r.me.id)
        }
        on("GET", "/playlists/search/{query}") { r ->
            playlists.values.filter { it.title.contains(r[0], true) && (it.privacyMode == 0 || r.me.id in it.editors) }.map { playlistJson(it, r.me.id) }
        }
        on("POST", "/playlists/syncProviderPlaylists") { r ->
            syncProviderPlaylists(r.me, runCatching { JsonParser.parseString(r.raw).asJsonArray }.getOrElse { throw ApiError(400) })
        }
        on("PUT", "/playlists") { r ->
            val id = r.body.req("id")
            val p = playlists[id]?.also { if (r.me.id !in it.editors) throw ApiError(403) }
                ?: PlaylistRec(id, r.me.id, "").also { it.editors += r.me.id; playlists[id] = it }
            r.body.s("title")?.takeIf { it.isNotEmpty() }?.let { p.title = it }
            applyPlaylistBody(p, r.body, r.me)
            p.updated = now()
            playlistJson(p, r.me.id)
        }
        on("PUT", "/playlists/privacy/{playlistId}") { r ->
            val p = playlist(r[0])
            if (p.ownerId != r.me.id) throw ApiError(403)
            p.privacyMode = r.body.i("privacyMode") ?: throw ApiError(400)
            p.updated = now()
            playlistJson(p, r.me.id)
        }

        // posts; comment page 0 is the newest 20, each page oldest first
        on("GET", "/posts/id/{postId}") { r -> postJson(post(r[0]), r.me.id) }
        on("GET", "/posts/comments/{postId}/{page}") { r ->
            val all = comments.filter { it.postId == r[0] }
            obj("items" to all.asReversed().page(r.num(1)).asReversed().map { commentJson(it, r.me.id) }, "total" to all.size)
        }
        on("POST", "/posts/like/{postId}") { r ->
            val p = post(r[0])
            if (p.likes.add(r.me.id)) addAlert("postLike", r.me.id, p.userId, p.id)
            postJson(p, r.me.id)
        }
        on("POST", "/posts/report") { r ->
            val dataId = r.body.req("dataId")
            reports += ReportRec(r.me.id, dataId, r.body.s("reason") ?: "", r.body.s("dataType") ?: "")
            comments.firstOrNull { it.id == dataId }?.let { postJson(posts[it.postId], r.me.id) }
        }
        on("POST", "/posts/comment") { r ->
            val p = post(r.body.req("postId"))
            val comment = CommentRec(r.body.s("id")?.takeIf { it.isNotEmpty() } ?: newId(), p.id, r.me.id, r.body.req("body"))
            comments += comment
            addAlert("postComment", r.me.id, p.userId, p.id)
            commentJson(comment, r.me.id)
        }
        on("DELETE", "/posts/like/{postId}") { r -> post(r[0]).also { it.likes.remove(r.me.id) }.let { postJson(it, r.me.id) } }

        // profile
        on("GET", "/profile/fans/{userId}/{page}") { r -> fansOf(r[0]).page(r.num(1)).mapNotNull { users[it] }.map { userJson(it, r.me.id) } }
        on("GET", "/profile/following/{userId}/{page}") { r ->
            following[r[0]].orEmpty().toList().page(r.num(1)).mapNotNull { users[it] }.map { userJson(it, r.me.id) }
        }
        on("GET", "/profile/likes/{userId}/{page}") { r ->
            posts.values.filter { r[0] in it.likes }.sortedByDescending { it.timestamp }.page(r.num(1)).map { postJson(it, r.me.id) }
        }
        on("GET", "/profile/match/{userId}") { r -> match(r.me.id, user(r[0]).id) }
        on("GET", "/profile/posts/{userId}/{page}") { r -> userPosts(r[0]).page(r.num(1)).map { postJson(it, r.me.id) } }
        on("GET", "/profile/id/{userId}") { r -> userJson(user(r[0]), r.me.id) }
        on("POST", "/profile/report") { r ->
            val u = user(r.body.req("userId"))
            reports += ReportRec(r.me.id, u.id, r.body.s("reason") ?: "", "user")
            userJson(u, r.me.id)
        }
        on("PUT", "/profile/privacy") { r ->
            profileOf(r.me).privacyMode = r.body.i("privacyMode") ?: throw ApiError(400)
            userJson(r.me, r.me.id)
        }
        on("PUT", "/profile") { r ->
            val me = r.me
            val b = r.body
            val p = profileOf(me)
            b.s("firstName")?.let { p.firstName = it }
            b.s("lastName")?.let { p.lastName = it }
            b.s("urlAvatarImage")?.let { p.urlAvatarImage = it }
            b.s("metaStatus")?.let { p.metaStatus = it }
            b.s("metaBio")?.let { p.metaBio = it }
            b.s("metaSocialInstagram")?.let { p.metaSocialInstagram = it }
            b.s("email")?.let { me.email = it }
            p.lastUpdate = now()
            me.lastUpdate = now()
            userJson(me, me.id)
        }

        // Spotify token service: form-urlencoded, not enveloped; it issues and refreshes its own tokens
        on("POST", "/spotify/tokenSwap", open = true, enveloped = false) { r ->
            val code = form(r.raw)["code"]
            if (code.isNullOrEmpty() || !spotifyCodes.add(code)) throw ApiError(400)
            spotifyToken(newId())
        }
        on("POST", "/spotify/tokenRefresh", open = true, enveloped = false) { r ->
            val refresh = form(r.raw)["refresh_token"]
            if (refresh == null || refresh !in spotifyTokens) throw ApiError(400)
            spotifyToken(refresh)
        }

        // shares
        on("POST", "/shares") { r ->
            val share = ShareRec(newId().take(8), r.me.id, r.body.req("type"), r.body.req("dataId")).also { shares[it.id] = it }
            if (share.type == "post") posts[share.dataId]?.let { it.countShares++ }
            shareJson(share, r.me.id)
        }
        on("GET", "/shares/id/{shareId}") { r -> shareJson(shares[r[0]] ?: throw ApiError(404), r.me.id) }
        on("POST", "/shares/viewed/{shareId}") { r ->
            val share = shares[r[0]] ?: throw ApiError(404)
            share.viewedBy += r.me.id
            shareJson(share, r.me.id)
        }

        // stories: the user's posts of the last 24 h
        on("GET", "/stories/daily/{userId}/{page}") { r -> storiesOf(r[0]).page(r.num(1)).map { postJson(it, r.me.id) } }

        // map tags
        on("GET", "/tags/radius/{location}") { r ->
            val (lat, lng) = latLng(r[0])
            tags.map { it to km(lat, lng, it.latitude, it.longitude) }.filter { it.second <= RADIUS_KM }.sortedBy { it.second }
                .map { tagJson(it.first, r.me.id) }
        }
        on("GET", "/tags/rect/{cornerNE}/{cornerSW}/{page}") { r ->
            val (north, east) = latLng(r[0])
            val (south, west) = latLng(r[1])
            tags.filter { it.latitude in south..north && (if (west <= east) it.longitude in west..east else it.longitude >= west || it.longitude <= east) }
                .asReversed().page(r.num(2), 50).map { tagJson(it, r.me.id) }
        }

        // tracks
        on("POST", "/tracks/like/{trackId}") { r ->
            val t = track(r[0])
            if (t.likes.add(r.me.id)) activityPost("trackLike", r.me.id, t.id)
            trackJson(t, r.me.id)
        }
        on("POST", "/tracks/notifyPlaying/{trackId}") { r ->
            val t = track(r[0])
            val provider = r.body.o("provider")
            provider?.let { addProvider(t, it) }
            val lat = r.body.d("latitude")
            val lng = r.body.d("longitude")
            t.countPlays++
            plays += PlayRec(r.me.id, t.id, provider?.i("providerId") ?: YOUTUBE, lat, lng)
            activityPost("recentlyPlayedTrack", r.me.id, t.id)
            if (lat != null && lng != null) tags += TagRec(newId(), r.me.id, t.id, lat, lng)
            trackJson(t, r.me.id)
        }
        on("POST", "/tracks/parseTrack") { r -> trackJson(resolveTrack(r.body), r.me.id) }
        on("GET", "/tracks/related/artist/{artistId}") { r ->
            tracks.values.filter { it.artistId == r[0] }.sortedByDescending { it.countPlays }.map { trackJson(it, r.me.id) }
        }
        on("GET", "/tracks/related/user/{userId}") { r -> tasteOf(r[0]).mapNotNull { tracks[it] }.map { trackJson(it, r.me.id) } }
        on("DELETE", "/tracks/like/{trackId}") { r ->
            val t = track(r[0])
            t.likes.remove(r.me.id)
            posts.values.removeAll { it.type == "trackLike" && it.userId == r.me.id && it.dataId == t.id && it.generatedFor == null }
            trackJson(t, r.me.id)
        }

        // users
        on("POST", "/users/follow/{userId}") { r -> user(r[0]).also { setFollow(r.me.id, it.id, true) }.let { userJson(it, r.me.id) } }
        on("GET", "/users/discover/search") { r ->
            users.values.filter { it.id != r.me.id && it.profile != null }
                .sortedByDescending { fansOf(it.id).size + if (it.isOfficial || it.isTopUser) 1000 else 0 }.take(20).map { userJson(it, r.me.id) }
        }
        on("GET", "/users/discover") { r -> discoverUsers(r.me).map { userJson(it, r.me.id) } }
        on("GET", "/users/search/{query}") { r ->
            users.values.filter { u -> u.id != r.me.id && listOfNotNull(u.username, u.profile?.firstName, u.profile?.lastName).any { it.contains(r[0], true) } }
                .take(50).map { userJson(it, r.me.id) }
        }
        // The body is a JSON string: base64 of the ids or phones joined with ",".
        on("POST", "/users/sync/facebook") { r -> r.me.facebookContacts += decodeList(r.raw); linkContacts(r.me); userJson(r.me, r.me.id) }
        on("POST", "/users/sync/contacts") { r ->
            r.me.phoneContacts += decodeList(r.raw).map { it.filter(Char::isDigit) }.filter { it.length >= 7 }
            linkContacts(r.me)
            userJson(r.me, r.me.id)
        }
        on("DELETE", "/users/follow/{userId}") { r -> user(r[0]).also { setFollow(r.me.id, it.id, false) }.let { userJson(it, r.me.id) } }

        on("GET", "/resources/presetAvatars") { presetAvatars.toList() }
    }

    // endregion

    // region work

    private fun newUser() = UserRec(newId()).also { users[it.id] = it }

    private fun user(id: String) = users[id] ?: throw ApiError(404)
    private fun track(id: String) = tracks[id] ?: throw ApiError(404)
    private fun post(id: String) = posts[id] ?: throw ApiError(404)
    private fun playlist(id: String) = playlists[id] ?: throw ApiError(404)
    private fun profileOf(u: UserRec) = u.profile ?: ProfileRec().also { u.profile = it }

    private fun editable(id: String, me: UserRec) = playlist(id).also { if (me.id !in it.editors) throw ApiError(403) }

    /** Public, mine, followed, or shared by a link. */
    private fun visible(id: String, me: UserRec) = playlist(id).also { p ->
        if (p.privacyMode != 0 && me.id !in p.editors && me.id !in p.followers && shares.values.none { it.dataId == p.id }) throw ApiError(403)
    }

    private fun playlistsOf(userId: String, viewer: String) =
        playlists.values.filter { userId in it.editors && (it.privacyMode == 0 || viewer in it.editors) }

    private fun issueToken(u: UserRec): JsonObject {
        val token = newId().replace("-", "") + newId().replace("-", "")
        val expires = now() + TOKEN_LIFETIME
        tokens[token] = TokenRec(u.id, expires)
        return obj("token" to token, "expires" to expires / 1000)
    }

    private fun sendCode(u: UserRec) {
        codes[u.id] = "%04d".format((0..9999).random())
        println("SMS to +${u.phone}: your Lanvabex code is ${codes[u.id]}")
        u.nextVerification = now() + 60_000
    }

    private fun authResponse(u: UserRec, token: JsonObject?) = obj("token" to token, "userId" to u.id,
        "isProfileSet" to (u.profile != null), "timestampNextVerification" to u.nextVerification / 1000)

    private fun setFollow(followerId: String, followedId: String, followed: Boolean) {
        if (followerId == followedId) throw ApiError(400)
        if (!followed) following[followerId]?.remove(followedId)
        else if (following.getOrPut(followerId) { linkedSetOf() }.add(followedId)) addAlert("fanFollow", followerId, followedId, followerId)
    }

    private fun fansOf(userId: String) = following.filter { userId in it.value }.keys.toList()

    private fun addAlert(type: String, actorId: String, targetId: String?, dataId: String) {
        if (targetId != null && targetId != actorId) alerts += AlertRec(newId(), type, dataId, actorId, targetId)
    }

    /** The user's post of this kind about dataId, brought to the top; made if it isn't there. */
    private fun activityPost(type: String, userId: String, dataId: String) {
        val post = posts.values.firstOrNull { it.type == type && it.userId == userId && it.dataId == dataId && it.generatedFor == null }
            ?: PostRec(newId(), type, userId, dataId).also { posts[it.id] = it }
        post.timestamp = now()
    }

    private fun userPosts(userId: String) = posts.values.filter { it.userId == userId && it.generatedFor == null }.sortedByDescending { it.timestamp }

    private fun storiesOf(userId: String) = userPosts(userId).filter { it.timestamp > now() - DAY }

    /** Track ids the user played (latest first) or liked. */
    private fun tasteOf(userId: String) =
        (plays.asReversed().filter { it.userId == userId }.map { it.trackId } + tracks.values.filter { userId in it.likes }.map { it.id }).distinct()

    private fun match(a: String, b: String): Int {
        val x = tasteOf(a).toSet()
        val y = tasteOf(b).toSet()
        return if (x.isEmpty() || y.isEmpty()) 0 else 100 * (x intersect y).size / (x union y).size
    }

    /** Tracks by the artists the user played or liked, then the most played ones. */
    private fun just4Me(userId: String): List<String> {
        val artists = tasteOf(userId).mapNotNull { tracks[it]?.artistId }.toSet()
        return tracks.values.sortedWith(compareByDescending<TrackRec> { it.artistId in artists }.thenByDescending { it.countPlays + it.likes.size })
            .take(30).map { it.id }
    }

    private fun discoverUsers(me: UserRec): List<UserRec> {
        val followed = following[me.id].orEmpty()
        val linked = friends[me.id].orEmpty()
        return users.values.filter { it.id != me.id && it.id !in followed && it.profile != null }
            .sortedWith(compareByDescending<UserRec> { it.id in linked }.thenByDescending { fansOf(it.id).size }).take(20)
    }

    private fun virtualPlaylist(id: String, title: String, trackIds: List<String>) = PlaylistRec(id, null, title).apply {
        trackIds.forEachIndexed { i, t -> entries += Entry(t, i, now(), null) }
    }

    private fun applyPlaylistBody(p: PlaylistRec, b: JsonObject, me: UserRec) {
        b.i("privacyMode")?.let { p.privacyMode = it }
        b.i("musicProviderId")?.let { p.musicProviderId = it }
        b.s("musicProviderPlaylistId")?.let { p.musicProviderPlaylistId = it }
        if (b.get("playlistTracks")?.isJsonArray == true) {
            p.entries.clear()
            b.a("playlistTracks").filter { it.s("trackId") in tracks }.forEachIndexed { i, e ->
                p.entries += Entry(e.s("trackId")!!, e.i("order") ?: i, e.l("timestampUpdated")?.let(::ms) ?: now(), e.s("updatingUserId") ?: me.id)
            }
        }
    }

    /** Stores the provider playlists as syncing and resolves their tracks in the background. */
    private fun syncProviderPlaylists(me: UserRec, list: JsonArray): List<JsonElement> {
        val jobs = list.filter { it.isJsonObject }.map { it.asJsonObject }.map { b ->
            val providerId = b.i("musicProviderId")
            val providerPlaylistId = b.s("musicProviderPlaylistId")
            val p = playlists.values.firstOrNull { it.ownerId == me.id && providerId != null && it.musicProviderId == providerId && it.musicProviderPlaylistId == providerPlaylistId }
                ?: PlaylistRec(b.s("id")?.takeIf { it.isNotEmpty() && it !in playlists } ?: newId(), me.id, "").also { it.editors += me.id; playlists[it.id] = it }
            p.title = b.s("title") ?: p.title
            p.musicProviderId = providerId
            p.musicProviderPlaylistId = providerPlaylistId
            p.isSyncing = true
            p.updated = now()
            p to b.a("playlistTracks").mapNotNull { it.o("track") }
        }
        val out = jobs.map { playlistJson(it.first, me.id) }
        thread(isDaemon = true) {
            synchronized(this) {
                for ((p, items) in jobs) {
                    p.entries.clear()
                    items.map { runCatching { resolveTrack(it) }.getOrNull() }.filterNotNull().distinct()
                        .forEachIndexed { i, t -> p.entries += Entry(t.id, i, now(), me.id) }
                    p.isSyncing = false
                    p.updated = now()
                }
            }
        }
        return out
    }

    /** The catalog track for a provider track (by id, else by name and artist), made if new; always with a YouTube provider. */
    private fun resolveTrack(b: JsonObject): TrackRec {
        val name = b.s("name") ?: ""
        val artist = b.s("artistName") ?: ""
        val t = b.s("id")?.let { tracks[it] }
            ?: tracks.values.firstOrNull { it.name.equals(name, true) && it.artistName.equals(artist, true) }
            ?: TrackRec(newId(), name.ifEmpty { throw ApiError(400) }, artist, b.s("artworkUrl") ?: "").also { tracks[it.id] = it }
        b.a("providers").forEach { addProvider(t, it) }
        if (t.providers.none { it.providerId == YOUTUBE }) {
            val video = youtube.find(t.artistName, t.name)
                ?: youtube.search("${t.artistName} ${t.name}", 5).firstOrNull { it.title.contains(t.name, true) || t.name.contains(it.title, true) }
                ?: youtube.addVideo(t.artistName, t.name, t.duration.takeIf { it > 0 } ?: 200)
            t.providers += youtubeProvider(video)
            if (t.artworkUrl.isEmpty()) t.artworkUrl = video.thumbnailUrl
        }
        return t
    }

    private fun addProvider(t: TrackRec, p: JsonObject) {
        val providerId = p.i("providerId") ?: return
        val internalId = p.s("internalId") ?: ""
        if (internalId.isNotEmpty() && t.providers.none { it.providerId == providerId }) {
            // a YouTube search result has no duration: the backend reads the video's
            val duration = p.l("duration")?.takeIf { it > 0 }
                ?: (if (providerId == YOUTUBE) synchronized(youtube) { youtube.videos[internalId]?.durationSec } else null) ?: 0
            t.providers += ProviderRec(providerId, internalId, p.s("playUrl") ?: "", duration, p.s("regionCode"))
        }
    }

    /** Links users whose synced phones / Facebook ids match each other's; the one found gets a friendJoin alert. */
    private fun linkContacts(u: UserRec) {
        fun knows(a: UserRec, b: UserRec) = b.facebookId in a.facebookContacts ||
            b.phone?.filter(Char::isDigit)?.let { phone -> phone.length >= 7 && a.phoneContacts.any { it.endsWith(phone) || phone.endsWith(it) } } == true
        for (other in users.values.filter { it.id != u.id && (knows(u, it) || knows(it, u)) }) {
            if (friends.getOrPut(u.id) { linkedSetOf() }.add(other.id)) {
                friends.getOrPut(other.id) { linkedSetOf() }.add(u.id)
                addAlert("friendJoin", u.id, other.id, u.id)
            }
        }
    }

    /** The caller's feed: stories, then the posts of followed / official users and system posts, with cards between them. */
    private fun generateFeed(me: UserRec): List<PostRec> {
        posts.values.removeAll { it.generatedFor == me.id }
        val followed = following[me.id].orEmpty()
        val generation = feeds[me.id]?.generation?.plus(1) ?: 0
        fun card(type: String, data: Any?) = PostRec(newId(), type, null, null, j(data), me.id).also { posts[it.id] = it }
        val content = posts.values.filter { p ->
            p.generatedFor == null && (p.userId == null || p.userId in followed || users[p.userId]?.let { it.isOfficial || it.isPromoted } == true)
        }.sortedByDescending { it.timestamp }
        val storyUsers = (listOf(me.id) + followed).filter { storiesOf(it).isNotEmpty() }
        val others = discoverUsers(me)
        val top = tracks.values.sortedByDescending { it.countPlays + it.likes.size }.take(10)
        val cards = listOfNotNull(
            if (others.isEmpty()) null else card("discoverUsers", others.take(10).map { userJson(it, me.id) }),
            card("feelLike", generation % 4),
            if (top.isEmpty()) null else card("topTracks", top.map { trackJson(it, me.id) }),
            card("just4Me", (generation + 1) % 4),
            card("aroundMe", null))
        val feed = mutableListOf<PostRec>()
        if (storyUsers.isNotEmpty()) feed += card("stories", storyUsers.map { dailyPost(it, me.id) })
        content.forEachIndexed { i, p ->
            feed += p
            if (i % 2 == 1 && i / 2 < cards.size) feed += cards[i / 2]
        }
        feed += cards.drop(content.size / 2)
        feeds[me.id] = FeedCursor(feed.map { it.id }, generation)
        return feed
    }

    private fun dailyPost(userId: String, viewer: String): JsonObject {
        val stories = storiesOf(userId)
        return obj("userId" to userId, "timestamp" to stories.first().timestamp / 1000, "stories" to stories.size,
            "user" to userJson(users[userId], viewer), "liveSession" to liveSessions.values.firstOrNull { it.s("userId") == userId })
    }

    private fun spotifyToken(refresh: String): JsonObject {
        val access = newId()
        spotifyTokens[refresh] = access
        return obj("access_token" to access, "token_type" to "Bearer", "expires_in" to 3600, "refresh_token" to refresh)
    }

    // endregion

    // region JSON of the app's models (field names as the app's Gson reads them; dates in epoch seconds)

    private fun profileJson(u: UserRec) = u.profile?.let { p ->
        obj("id" to u.id, "firstName" to p.firstName, "lastName" to p.lastName, "urlAvatarImage" to p.urlAvatarImage,
            "metaGender" to p.metaGender, "metaStatus" to p.metaStatus, "metaBio" to p.metaBio,
            "metaSocialInstagram" to p.metaSocialInstagram, "privacyMode" to p.privacyMode, "timestampLastUpdate" to p.lastUpdate / 1000)
    }

    /** Counts and isFollowed are relative to the viewer; phone, email and device token only go to the user. */
    private fun userJson(u: UserRec?, viewer: String?): JsonElement {
        u ?: return JsonNull.INSTANCE
        val self = u.id == viewer
        return obj("id" to u.id, "phone" to u.phone.takeIf { self }, "email" to u.email.takeIf { self }, "username" to u.username,
            "timestampLastLogin" to u.lastLogin?.div(1000), "timestampLastUpdate" to u.lastUpdate / 1000,
            "isSuper" to u.isSuper, "isPromoted" to u.isPromoted, "isOfficial" to u.isOfficial, "isTopUser" to u.isTopUser,
            "match" to if (viewer == null || self) 0 else match(viewer, u.id),
            "countFans" to fansOf(u.id).size, "countFollowing" to following[u.id].orEmpty().size,
            "countPosts" to userPosts(u.id).size, "countPlaylists" to playlistsOf(u.id, viewer ?: "").size,
            "isFollowed" to (viewer != null && following[viewer]?.contains(u.id) == true),
            "deviceToken" to u.deviceToken.takeIf { self }, "profile" to profileJson(u))
    }

    private fun trackJson(t: TrackRec?, viewer: String?): JsonElement {
        t ?: return JsonNull.INSTANCE
        val tagged = emotions.values.filter { it.trackId == t.id }
        return obj("id" to t.id, "name" to t.name, "artistId" to t.artistId, "albumId" to "", "genreId" to "",
            "artistName" to t.artistName, "artworkUrl" to t.artworkUrl, "countPlays" to t.countPlays, "countLikes" to t.likes.size,
            "countPosts" to posts.values.count { it.dataId == t.id }, "countEmotions" to tagged.size,
            "emotions" to tagged.groupingBy { it.emotionId }.eachCount().map { (id, n) -> obj("emotionId" to id, "count" to n) },
            "taggedEmotionId" to tagged.firstOrNull { it.userId == viewer }?.emotionId, "isLiveTrack" to false,
            "artist" to obj("id" to t.artistId, "name" to t.artistName, "countPlays" to tracks.values.filter { it.artistId == t.artistId }.sumOf { it.countPlays }),
            "album" to null, "genre" to null,
            "providers" to t.providers.map {
                obj("trackId" to t.id, "providerId" to it.providerId, "internalId" to it.internalId, "playUrl" to it.playUrl,
                    "duration" to it.duration, "regionCode" to it.regionCode)
            },
            "isLiked" to (viewer in t.likes))
    }

    private fun playlistJson(p: PlaylistRec?, viewer: String?): JsonElement {
        p ?: return JsonNull.INSTANCE
        val entries = p.entries.sortedBy { it.order }.filter { it.trackId in tracks }
        val items = entries.map { tracks.getValue(it.trackId) }
        return obj("id" to p.id, "title" to p.title, "timestampCreated" to p.created / 1000, "timestampUpdated" to p.updated / 1000,
            "privacyMode" to p.privacyMode, "duration" to items.sumOf { it.duration },
            "trackCovers" to items.map { it.artworkUrl }.filter { it.isNotEmpty() }.take(5),
            "countTracks" to entries.size, "countFollowers" to p.followers.size, "isFollowed" to (viewer in p.followers),
            "musicProviderId" to p.musicProviderId, "musicProviderPlaylistId" to p.musicProviderPlaylistId,
            "playlistTracks" to entries.map {
                obj("playlistId" to p.id, "trackId" to it.trackId, "order" to it.order, "timestampUpdated" to it.updated / 1000,
                    "updatingUserId" to it.updatingUserId, "track" to trackJson(tracks[it.trackId], viewer))
            },
            "playlistUsers" to p.editors.map {
                obj("playlistId" to p.id, "userId" to it, "isOwner" to (it == p.ownerId), "timestampUpdated" to p.updated / 1000,
                    "user" to userJson(users[it], viewer))
            },
            "ownerId" to p.ownerId, "owner" to userJson(p.ownerId?.let { users[it] }, viewer), "editorIds" to p.editors.toList(),
            "isSyncing" to p.isSyncing)
    }

    private fun chartJson(p: PlaylistRec?, viewer: String?): JsonElement = p?.let {
        obj("id" to "chart-${it.id}", "providerId" to YOUTUBE, "playlistId" to it.id, "name" to it.title, "coverUrl" to it.coverUrl,
            "playlist" to playlistJson(it, viewer))
    } ?: JsonNull.INSTANCE

    private fun postJson(p: PostRec?, viewer: String?): JsonElement {
        p ?: return JsonNull.INSTANCE
        return obj("id" to p.id, "type" to p.type, "timestamp" to p.timestamp / 1000, "timestampCreated" to p.created / 1000,
            "countComments" to comments.count { it.postId == p.id }, "countLikes" to p.likes.size, "countShares" to p.countShares,
            "userId" to p.userId, "user" to userJson(p.userId?.let { users[it] }, viewer), "dataId" to p.dataId,
            "data" to postData(p, viewer), "variation" to p.variation, "isLiked" to (viewer in p.likes))
    }

    private fun postData(p: PostRec, viewer: String?): JsonElement {
        p.raw?.let { return it }
        val id = p.dataId ?: return JsonNull.INSTANCE
        return when (p.type) {
            "recentlyPlayedTrack", "trackLike" -> trackJson(tracks[id], viewer)
            "playlist", "artistPlaylist", "userPlaylist", "recentlyPlayedPlaylist" -> playlistJson(playlists[id], viewer)
            "chart" -> chartJson(playlists[id], viewer)
            "emotionTag" -> emotions[id]?.let { emotionJson(it, viewer) } ?: JsonNull.INSTANCE
            "panelContentAd", "panelContentMusic" -> panels[id]?.let { panelJson(it, viewer) } ?: JsonNull.INSTANCE
            "liveUser" -> liveSessions[id] ?: JsonNull.INSTANCE
            "liveUserHistory" -> liveHistories[id]?.let { historyJson(it, viewer) } ?: JsonNull.INSTANCE
            else -> JsonNull.INSTANCE
        }
    }

    /** The stored fields plus id, timestamp and, when not stored, data from the content id (music) or actionData (popup). */
    private fun panelJson(p: PanelRec, viewer: String?): JsonObject {
        val o = p.json.deepCopy()
        o.addProperty("id", p.id)
        o.addProperty("timestamp", p.timestamp / 1000)
        if (p.kind != "ad" && (o.get("data") == null || o.get("data").isJsonNull)) {
            val id = o.s(if (p.kind == "popup") "actionData" else "typeContentId") ?: ""
            o.add("data", when (o.s(if (p.kind == "popup") "actionType" else "type")?.removePrefix("play_")) {
                "track" -> trackJson(tracks[id], viewer)
                "playlist" -> playlistJson(playlists[id], viewer)
                "chart" -> chartJson(playlists[id], viewer)
                else -> JsonNull.INSTANCE
            })
        }
        return o
    }

    private fun emotionJson(e: EmotionRec, viewer: String?) = obj("id" to e.id, "userId" to e.userId, "trackId" to e.trackId,
        "emotionId" to e.emotionId, "timestamp" to e.timestamp / 1000, "track" to trackJson(tracks[e.trackId], viewer),
        "user" to userJson(users[e.userId], viewer))

    private fun commentJson(c: CommentRec, viewer: String?) = obj("id" to c.id, "body" to c.body, "postId" to c.postId,
        "userId" to c.userId, "timestamp" to c.timestamp / 1000, "user" to userJson(users[c.userId], viewer))

    private fun tagJson(t: TagRec, viewer: String?) = obj("id" to t.id, "trackId" to t.trackId, "timestamp" to t.timestamp / 1000,
        "latitude" to t.latitude, "longitude" to t.longitude, "track" to trackJson(tracks[t.trackId], viewer))

    private fun alertJson(a: AlertRec, viewer: String?) = obj("id" to a.id, "type" to a.type, "dataId" to a.dataId,
        "userId" to a.userId, "targetUserId" to a.targetUserId, "timestamp" to a.timestamp / 1000,
        "timestampPreviewed" to a.previewed?.div(1000), "user" to userJson(users[a.userId], viewer),
        "data" to when (a.type) {
            "postLike", "postComment" -> postJson(posts[a.dataId], viewer)
            "fanFollow", "friendJoin" -> userJson(users[a.dataId], viewer)
            else -> playlistJson(playlists[a.dataId], viewer)
        })

    /** LiveSessionHistory (ms timestamps, as the app's LiveSession ones) with the "isHistory" key the app looks for. */
    private fun historyJson(h: LiveHistoryRec, viewer: String?) = obj("id" to h.id, "userId" to h.userId,
        "timestampStart" to h.timestampStart, "timestampEnd" to h.timestampEnd, "maxListeners" to h.maxListeners, "isMaster" to true,
        "playedTracks" to h.trackIds.mapNotNull { tracks[it] }.map { trackJson(it, viewer) }, "user" to userJson(users[h.userId], viewer),
        "isHistory" to true)

    private fun shareJson(s: ShareRec, viewer: String?) = obj("id" to s.id, "userId" to s.userId, "type" to s.type,
        "dataId" to s.dataId, "timestamp" to s.timestamp / 1000, "user" to userJson(users[s.userId], viewer),
        "data" to when (s.type) {
            "track" -> trackJson(tracks[s.dataId], viewer)
            "playlist", "playlistInvite" -> playlistJson(playlists[s.dataId], viewer)
            "post" -> postJson(posts[s.dataId], viewer)
            "user" -> userJson(users[s.dataId], viewer)
            "liveSessionInvite" -> liveHistories[s.dataId]?.let { historyJson(it, viewer) } ?: liveSessions[s.dataId] ?: JsonNull.INSTANCE
            else -> JsonNull.INSTANCE
        })

    private fun notificationsJson(u: UserRec) =
        obj("notificationSettings" to u.notifications.map { (id, enabled) -> obj("id" to id, "enabled" to enabled) })

    // endregion

    private companion object {
        const val YOUTUBE = 3
        const val PAGE = 20
        const val DAY = 24 * 3600 * 1000L
        const val TOKEN_LIFETIME = DAY
        const val RADIUS_KM = 50.0
        val EMOTIONS = listOf("Happy", "Emotional", "Pumped", "Nostalgic", "Exercising", "Chilling", "Working", "Partying")

        fun newId() = UUID.randomUUID().toString()

        /** A value above 10^11 is taken as milliseconds, else seconds. */
        fun ms(v: Long) = if (v > 100_000_000_000L) v else v * 1000

        fun <T> List<T>.page(n: Long, size: Int = PAGE) = drop((n * size).toInt()).take(size)

        fun youtubeProvider(v: YoutubeApiStandIn.Video) = ProviderRec(YOUTUBE, v.videoId, "youtube:" + v.videoId, v.durationSec)

        fun form(raw: String) = raw.split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        fun decodeList(raw: String): List<String> = runCatching {
            String(Base64.getMimeDecoder().decode(JsonParser.parseString(raw).asString), Charsets.UTF_8)
        }.getOrElse { throw ApiError(400) }.split(',').map { it.trim() }.filter { it.isNotEmpty() }

        fun latLng(s: String) = s.split(',').mapNotNull { it.trim().toDoubleOrNull() }.takeIf { it.size == 2 }
            ?.let { it[0] to it[1] } ?: throw ApiError(400)

        fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
            return 6371 * 2 * asin(sqrt(a))
        }

        fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
        fun JsonObject.l(k: String): Long? = get(k)?.takeIf { it.isJsonPrimitive }?.asNumber?.toLong()
        fun JsonObject.i(k: String): Int? = l(k)?.toInt()
        fun JsonObject.d(k: String): Double? = get(k)?.takeIf { it.isJsonPrimitive }?.asDouble
        fun JsonObject.o(k: String): JsonObject? = get(k)?.takeIf { it.isJsonObject }?.asJsonObject
        fun JsonObject.a(k: String): List<JsonObject> = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()
        fun JsonObject.req(k: String): String = s(k) ?: throw ApiError(400)
    }
}

private fun now() = System.currentTimeMillis()

internal fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(j(it)) } }
    else -> throw IllegalArgumentException("no JSON for ${v.javaClass}")
}

internal fun obj(vararg fields: Pair<String, Any?>) = JsonObject().also { o -> fields.forEach { (k, v) -> o.add(k, j(v)) } }

internal fun reply(ex: HttpExchange, status: Int, body: JsonElement) {
    val bytes = body.toString().toByteArray(Charsets.UTF_8)
    ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
    ex.sendResponseHeaders(status, bytes.size.toLong())
    ex.responseBody.use { it.write(bytes) }
}

/** An HTTP server on 127.0.0.1 (port 0: any free one) on daemon threads; a handler failure answers 500. */
internal fun loopbackServer(port: Int, handler: (HttpExchange) -> Unit): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { ex ->
            try {
                handler(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                runCatching { reply(ex, 500, obj("data" to null, "code" to 500, "zipped" to false)) }
            } finally {
                ex.close()
            }
        }
        executor = Executors.newCachedThreadPool { r -> Thread(r, "standin-http").apply { isDaemon = true } }
        start()
    }
