package co.lanvabex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.lanvabex.sequences.global.SplashActivity
import co.lanvabex.managers.RESTManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView
import standin.BackendStandIn
import standin.YoutubeApiStandIn
import java.net.ServerSocket
import java.time.Duration

/**
 * Plays the part of Android for the app under Robolectric: starts the launcher activity, runs the main looper,
 * and starts each activity the app asks for, as the system would. Each host starts fresh stand-in servers on
 * this JVM's loopback ports, which the app's settings point at.
 */
class AppHost(private val log: (String) -> Unit = {}) {
    val backend = BackendStandIn(YoutubeApiStandIn(youtubePort), backendPort)

    init {
        current?.backend?.stop()
        backend.start()
        System.setProperty("co.lanvabex.backendUrl", backend.url)
        System.setProperty("co.lanvabex.youtubeApiUrl", backend.youtube.url)
        RESTManager.logout()
        current = this
    }

    val screens = mutableListOf<Activity>()
    val screen: Activity get() = screens.last()

    fun launch(): AppHost {
        // Views animate as on a device (the splash screen starts its animation from a background thread)
        ShadowView.setUseRealViewAnimations(true)
        show(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        return run(Duration.ofSeconds(3))
    }

    /** Lets [time] pass on the main looper, starting every activity the app starts meanwhile. */
    fun run(time: Duration = Duration.ofMillis(500)): AppHost {
        val looper = shadowOf(Looper.getMainLooper())
        var left = time
        while (true) {
            looper.idle()
            val intent = shadowOf(ApplicationProvider.getApplicationContext<LanvabexApplication>()).nextStartedActivity
                ?: screens.asReversed().firstNotNullOfOrNull { shadowOf(it).nextStartedActivity }
            if (intent != null) {
                start(intent)
            } else if (left > Duration.ZERO) {
                val step = minOf(left, Duration.ofMillis(100))
                looper.idleFor(step)
                left -= step
            } else {
                return this
            }
        }
    }

    private fun start(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        show(Robolectric.buildActivity(type, intent).setup().get())
    }

    private fun show(activity: Activity) {
        screens += activity
        log("screen ${activity.javaClass.name}: ${texts(activity).joinToString(" | ")}")
    }

    fun <T : View> view(id: Int): T = screen.findViewById(id)

    companion object {
        private val backendPort = ServerSocket(0).use { it.localPort }
        private val youtubePort = ServerSocket(0).use { it.localPort }
        private var current: AppHost? = null

        /** The texts of the visible text views of a screen, in layout order. */
        fun texts(activity: Activity): List<String> = mutableListOf<String>().also { collect(activity.window.decorView, it) }

        private fun collect(view: View, into: MutableList<String>) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) into += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
        }
    }
}
