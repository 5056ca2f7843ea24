// Stand-in for the YouTube Data API v3 (https://www.googleapis.com/youtube/v3: `search` by q or relatedToVideoId, and
// `videos` by id) that MusicProviderYouTube calls through RESTManager.youtubeSearch/youtubeLoadVideo. It searches a video
// catalog it holds. Test code only; the app reaches it through the setting co.lanvabex.youtubeApiUrl (= `url`).
package standin

import com.google.gson.JsonElement
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64

class YoutubeApiStandIn(private val port: Int = 0) {
    /** A video of the catalog; its YouTube title is "artist - title", as the app splits it. */
    class Video(val videoId: String, val artist: String, val title: String, val durationSec: Long, val thumbnailUrl: String) {
        val fullTitle get() = if (artist.isEmpty()) title else "$artist - $title"
    }

    /** The catalog, by video id (read it under synchronized(youtube)). */
    val videos = LinkedHashMap<String, Video>()
    private var server: HttpServer? = null

    /** The API base, e.g. "http://127.0.0.1:PORT/youtube/v3": the value for co.lanvabex.youtubeApiUrl. */
    val url: String get() = "http://127.0.0.1:${server!!.address.port}/youtube/v3"

    fun start() {
        if (server == null) server = loopbackServer(port, ::handle)
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun addVideo(artist: String, title: String, durationSec: Long = 200, videoId: String = videoIdFor(artist, title),
                 thumbnailUrl: String = "https://i.ytimg.com/vi/$videoId/hqdefault.jpg"): Video = synchronized(this) {
        Video(videoId, artist, title, durationSec, thumbnailUrl).also { videos[videoId] = it }
    }

    fun find(artist: String, title: String): Video? = synchronized(this) {
        videos.values.firstOrNull { it.artist.equals(artist, true) && it.title.equals(title, true) }
    }

    /** Videos sharing words with the query, best first. */
    fun search(query: String, max: Int): List<Video> = synchronized(this) {
        val wanted = words(query)
        videos.values.map { it to words(it.fullTitle).count { w -> w in wanted } }
            .filter { it.second > 0 }.sortedByDescending { it.second }.take(max).map { it.first }
    }

    /** Other videos, the same artist first, then by shared title words. */
    private fun related(videoId: String, max: Int): List<Video> {
        val v = videos[videoId] ?: return emptyList()
        val wanted = words(v.fullTitle)
        return videos.values.filter { it !== v }
            .sortedByDescending { (if (it.artist.equals(v.artist, true)) 100 else 0) + words(it.fullTitle).count { w -> w in wanted } }
            .take(max)
    }

    private fun handle(ex: HttpExchange) {
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val max = q["maxResults"]?.toIntOrNull() ?: 5
        val items: List<JsonElement>? = synchronized(this) {
            when (ex.requestURI.path.removePrefix("/youtube/v3")) {
                "/search" -> (q["relatedToVideoId"]?.let { related(it, max) } ?: search(q["q"] ?: "", max)).map { item(it, false) }
                "/videos" -> (q["id"] ?: "").split(',').mapNotNull { videos[it] }.map { item(it, true) }
                else -> null
            }
        }
        if (items == null) reply(ex, 404, obj("error" to obj("code" to 404, "message" to "Not Found")))
        else reply(ex, 200, obj("kind" to "youtube#listResponse", "items" to items, "pageInfo" to obj("totalResults" to items.size)))
    }

    // A search result has no contentDetails key at all (the app's deserializer reads a present key as an object).
    private fun item(v: Video, full: Boolean) = obj(
        "kind" to if (full) "youtube#video" else "youtube#searchResult",
        "id" to if (full) v.videoId else obj("kind" to "youtube#video", "videoId" to v.videoId),
        "snippet" to obj(
            "title" to html(v.fullTitle), "channelTitle" to html(v.artist), "liveBroadcastContent" to "none",
            "thumbnails" to obj("default" to obj("url" to v.thumbnailUrl), "high" to obj("url" to v.thumbnailUrl)))
    ).also { if (full) it.add("contentDetails", obj("duration" to iso(v.durationSec))) }

    private companion object {
        fun words(s: String) = s.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.toSet()

        fun html(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")

        fun iso(sec: Long) = "PT" + (if (sec >= 3600) "${sec / 3600}H" else "") + "${sec % 3600 / 60}M${sec % 60}S"

        fun videoIdFor(artist: String, title: String): String = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-1").digest("$artist|$title".lowercase().toByteArray())).take(11)
    }
}
