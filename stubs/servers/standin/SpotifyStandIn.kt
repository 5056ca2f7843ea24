// Stand-ins for Spotify as the app reaches it. SpotifySignInStandIn: the Spotify auth SDK's login screen (LoginActivity),
// which the test host answers as Spotify's accounts service does after the user accepts: a fresh authorization code sent
// to the request's redirect URI (the token swap is the REST stand-in's /spotify/tokenSwap). SpotifyWebApiStandIn: the
// Spotify Web API (https://api.spotify.com/v1) that the kaaes client stand-in calls: track search (`search`) and
// `recommendations` over a catalog it holds, the user's playlists (`me/playlists`, 20 a page) and a playlist's tracks
// (`users/{owner}/playlists/{id}/tracks`, 100 a page; a removed track's `track` is null, a local one has no album images),
// for the access tokens the REST stand-in issued. Test code only; the app reaches the Web API through
// kaaes.spotify.webapi.endpoint (= `url`).
package standin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.util.UUID

object SpotifySignInStandIn {
    const val SCREEN = "com.spotify.sdk.android.auth.LoginActivity"

    fun answer(intent: Intent): Intent {
        val request = intent.getBundleExtra("EXTRA_AUTH_REQUEST")!!.getParcelable<AuthorizationRequest>("request")!!
        val redirect = Uri.parse(request.redirectUri).buildUpon().appendQueryParameter("code", "AQ" + UUID.randomUUID())
            .apply { request.state?.let { appendQueryParameter("state", it) } }.build()
        return Intent().putExtra("EXTRA_AUTH_RESPONSE", Bundle().apply { putParcelable("response", AuthorizationResponse.fromUri(redirect)) })
    }
}

class SpotifyWebApiStandIn(private val port: Int, private val tokenValid: (String) -> Boolean) {
    class Track(val id: String, val name: String, val artist: String, val durationMs: Long, val local: Boolean)
    class Playlist(val id: String, val title: String, val tracks: List<Track?>)

    /** The catalog and the signed-in user's playlists (read them under synchronized(spotify)). */
    val tracks = mutableListOf<Track>()
    val playlists = mutableListOf<Playlist>()
    private var server: com.sun.net.httpserver.HttpServer? = null

    fun start() {
        if (server == null) server = loopbackServer(port, ::handle)
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun addTrack(name: String, artist: String, durationMs: Long = 200_000, local: Boolean = false): Track = synchronized(this) {
        Track("5pot${tracks.size}", name, artist, durationMs, local).also { tracks += it }
    }

    fun addPlaylist(title: String, vararg items: Track?): Playlist = synchronized(this) {
        Playlist("5pl${playlists.size}", title, items.toList()).also { playlists += it }
    }

    private fun handle(ex: HttpExchange) {
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token == null || !tokenValid(token)) return reply(ex, 401, obj("error" to obj("status" to 401, "message" to "Invalid access token")))
        val limit = q["limit"]?.toIntOrNull() ?: 20
        val offset = q["offset"]?.toIntOrNull() ?: 0
        fun <T> page(items: List<T>, size: Int, json: (T) -> Any?) = obj("items" to items.drop(offset).take(size).map(json), "offset" to offset, "total" to items.size)
        val answer = synchronized(this) {
            when (ex.requestURI.path.substringAfterLast('/')) {
                "search" -> (q["q"] ?: "").lowercase().split(' ').filter { it.isNotEmpty() }.let { words ->
                    val found = tracks.filter { t -> words.all { w -> w in "${t.artist} ${t.name}".lowercase() } }
                    obj("tracks" to obj("items" to found.take(limit).map(::trackJson), "total" to found.size))
                }
                "recommendations" -> (q["seed_tracks"] ?: "").split(',').let { seeds ->
                    val artists = tracks.filter { it.id in seeds }.map { it.artist }
                    obj("tracks" to tracks.filter { it.artist in artists && it.id !in seeds }.take(limit).map(::trackJson))
                }
                "playlists" -> page(playlists, limit) { obj("id" to it.id, "name" to it.title, "owner" to obj("id" to "spotifyuser"),
                    "images" to listOf(obj("url" to "https://i.scdn.example/${it.id}.jpg")), "tracks" to obj("total" to it.tracks.size)) }
                "tracks" -> playlists.firstOrNull { ex.requestURI.path.endsWith("/spotifyuser/playlists/${it.id}/tracks") }
                    ?.let { p -> page(p.tracks, q["limit"]?.toIntOrNull() ?: 100) { obj("track" to it?.let(::trackJson)) } }
                    ?: return reply(ex, 404, obj("error" to obj("status" to 404, "message" to "Not found")))
                else -> return reply(ex, 404, obj("error" to obj("status" to 404, "message" to "Service not found")))
            }
        }
        reply(ex, 200, answer)
    }

    private fun trackJson(t: Track) = obj("id" to t.id, "name" to t.name, "uri" to "spotify:track:${t.id}", "duration_ms" to t.durationMs,
        "artists" to listOf(obj("id" to "a${t.artist.hashCode()}", "name" to t.artist)),
        "album" to obj("id" to "al${t.id}", "name" to t.name, "images" to if (t.local) listOf() else listOf(obj("url" to "https://i.scdn.example/${t.id}.jpg"))))
}
