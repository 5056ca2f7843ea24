// Stand-in for the YouTube IFrame player page (android-youtube-player's ayp_youtube_player.html and YouTube's IFrame API
// script) that the library runs in its WebView: there is no browser or video here, so this shadow of the WebView plays the
// page's part as a plain media player. It answers the page's functions that the library calls (loadVideo, cueVideo,
// playVideo, pauseVideo, seekTo) with the events the page reports through YouTubePlayerBridge (ready, state, video id,
// duration, current second), on the main looper's clock. A video's duration comes from the YouTube Data API
// (co.lanvabex.youtubeApiUrl); a video it doesn't know is the player's error 100. Test code only; registered in
// src/test/resources/robolectric.properties.
package standin

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebView
import com.google.gson.JsonParser
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.net.URL

@Implements(WebView::class)
class YouTubeIFramePlayerStandIn : ShadowWebView() {
    private val main = Handler(Looper.getMainLooper())
    private var bridge: YouTubePlayerBridge? = null
    private var state = ""
    private var duration = 0f
    private var start = 0f
    private var since = 0L

    private val position get() = if (state == "PLAYING") minOf(duration, start + (SystemClock.uptimeMillis() - since) / 1000f) else start

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        bridge = getJavascriptInterface("YouTubePlayerBridge") as? YouTubePlayerBridge ?: return
        main.post { bridge?.run { sendYouTubeIFrameAPIReady(); sendReady() } }
    }

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        val call = Regex("javascript:(\\w+)\\((.*)\\)").matchEntire(url) ?: return
        val args = call.groupValues[2].split(',').map { it.trim().trim('\'') }
        when (call.groupValues[1]) {
            "loadVideo", "cueVideo" -> load(args[0], args[1].toFloat(), call.groupValues[1] == "loadVideo")
            "playVideo" -> if (state == "PAUSED" || state == "CUED" || state == "ENDED") play()
            "pauseVideo" -> if (state == "PLAYING") { start = position; report("PAUSED") }
            "seekTo" -> { start = args[0].toFloat(); since = SystemClock.uptimeMillis(); bridge?.sendVideoCurrentTime(start.toString()) }
        }
    }

    private fun load(videoId: String, at: Float, autoplay: Boolean) {
        val b = bridge ?: return
        main.removeCallbacksAndMessages(this)
        start = at
        b.sendVideoId(videoId)
        duration = lookUpDuration(videoId) ?: return b.sendError("100")
        if (!autoplay) return report("CUED")
        report("UNSTARTED")
        report("BUFFERING")
        main.postDelayed({ play() }, this, 300)
    }

    private fun play() {
        since = SystemClock.uptimeMillis()
        report("PLAYING")
        bridge?.sendVideoDuration(duration.toString())
        tick()
    }

    private fun tick() {
        bridge?.sendVideoCurrentTime(position.toString())
        if (position >= duration) { start = duration; report("ENDED") }
        else main.postDelayed({ if (state == "PLAYING") tick() }, this, 1000)
    }

    private fun report(newState: String) {
        state = newState
        bridge?.sendStateChange(newState)
    }

    private fun lookUpDuration(videoId: String): Float? = runCatching {
        val api = System.getProperty("co.lanvabex.youtubeApiUrl") + "/videos?part=contentDetails&id=$videoId"
        val item = JsonParser.parseString(URL(api).readText()).asJsonObject.getAsJsonArray("items").first().asJsonObject
        java.time.Duration.parse(item.getAsJsonObject("contentDetails").get("duration").asString).seconds.toFloat()
    }.getOrNull()
}
