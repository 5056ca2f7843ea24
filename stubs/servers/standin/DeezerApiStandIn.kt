// Stand-in for the Deezer API (https://api.deezer.com) that the Deezer SDK stand-in (stubs/sdk/com/deezer) calls: the
// signed-in user's playlists (`user/me/playlists`), a playlist with its tracks (`playlist/{id}`) and track search
// (`search/track`), over a catalog it holds. Test code only; the app reaches it through com.deezer.sdk.apiUrl (= `url`).
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder

class DeezerApiStandIn(private val port: Int = 0) {
    class Track(val id: Long, val title: String, val artist: String, val duration: Int)
    class Playlist(val id: Long, val title: String, val tracks: List<Track>)

    /** The catalog and the signed-in user's playlists (read them under synchronized(deezer)). */
    val tracks = mutableListOf<Track>()
    val playlists = mutableListOf<Playlist>()
    private var server: HttpServer? = null

    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun start() {
        if (server == null) server = loopbackServer(port, ::handle)
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun addTrack(title: String, artist: String, duration: Int = 200): Track = synchronized(this) {
        Track(1000L + tracks.size, title, artist, duration).also { tracks += it }
    }

    fun addPlaylist(title: String, vararg items: Track): Playlist = synchronized(this) {
        Playlist(5000L + playlists.size, title, items.toList()).also { playlists += it }
    }

    private fun handle(ex: HttpExchange) {
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val path = ex.requestURI.path.trim('/')
        val answer = synchronized(this) {
            when {
                // A missing token gets the same no-data error 800 as an unknown path, where Deezer
                // answers a user request without a token with an OAuthException.
                q["access_token"].isNullOrEmpty() && path != "search/track" -> null
                // Every playlist comes back in one answer, with index and limit ignored, where
                // Deezer pages the list and adds a next link.
                path == "user/me/playlists" -> obj("data" to playlists.map { playlistJson(it, false) }, "total" to playlists.size)
                path.startsWith("playlist/") -> playlists.firstOrNull { it.id.toString() == path.substringAfter('/') }?.let { playlistJson(it, true) }
                path == "search/track" -> (q["q"] ?: "").lowercase().split(' ').filter { it.isNotEmpty() }.let { words ->
                    obj("data" to tracks.filter { t -> words.all { w -> w in "${t.artist} ${t.title}".lowercase() } }
                        .take(q["limit"]?.toIntOrNull() ?: 25).map { trackJson(it) })
                }
                else -> null
            }
        }
        reply(ex, 200, answer ?: obj("error" to obj("type" to "DataException", "message" to "no data", "code" to 800)))
    }

    private fun trackJson(t: Track) = obj("type" to "track", "id" to t.id, "title" to t.title, "duration" to t.duration,
        "artist" to obj("type" to "artist", "id" to t.artist.hashCode(), "name" to t.artist),
        "album" to obj("type" to "album", "id" to t.id, "title" to t.title, "cover" to "https://deezer.example/$t.id.jpg", "cover_big" to "https://deezer.example/${t.id}-big.jpg"))

    private fun playlistJson(p: Playlist, full: Boolean) = obj("type" to "playlist", "id" to p.id, "title" to p.title,
        "picture" to "https://deezer.example/p${p.id}.jpg", "nb_tracks" to p.tracks.size).also {
        if (full) it.add("tracks", obj("data" to p.tracks.map { t -> trackJson(t) }))
    }
}
