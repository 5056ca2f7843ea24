package co.lanvabex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.lanvabex.sequences.global.SplashActivity
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowView
import standin.BackendStandIn
import standin.GoogleSignInStandIn
import standin.YoutubeApiStandIn
import java.net.URI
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
        // a new process: no navigation stack is left from the previous test's screens (singletons outlive a test here)
        AppRoutingManager::class.java.getDeclaredField("navigationStacks").apply { isAccessible = true }.set(AppRoutingManager.instance, java.util.LinkedList<Any>())
        current = this
    }

    val screens = mutableListOf<Activity>()
    private val answered = mutableListOf<ShadowActivity.PermissionsRequest>()
    /** Screens of outside services that answer in place of the real ones: class name -> the result data. */
    val outsideScreens = mutableMapOf<String, (Intent) -> Intent>(GoogleSignInStandIn.SCREEN to GoogleSignInStandIn::answer)
    val screen: Activity get() = screens.last { !it.isFinishing }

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
            val from = screens.asReversed().firstOrNull { shadowOf(it).peekNextStartedActivity() != null }
            val intent = shadowOf(ApplicationProvider.getApplicationContext<LanvabexApplication>()).nextStartedActivity
                ?: from?.let { shadowOf(it).nextStartedActivity }
            val request = screens.firstOrNull { shadowOf(it).lastRequestedPermission.let { r -> r != null && r !in answered } }
            if (intent != null) {
                start(intent, from)
            } else if (request != null) { // the user allows what the app asks for
                val r = shadowOf(request).lastRequestedPermission.also { answered += it }
                shadowOf(ApplicationProvider.getApplicationContext<LanvabexApplication>()).grantPermissions(*r.requestedPermissions)
                request.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size))
            } else if (left > Duration.ZERO) {
                val step = minOf(left, Duration.ofMillis(100))
                looper.idleFor(step)
                left -= step
            } else {
                return this
            }
        }
    }

    /** Runs the looper in small steps until [done] holds (REST answers come back on background threads). */
    fun until(steps: Int = 200, done: () -> Boolean): AppHost {
        repeat(steps) { if (done()) return this; Thread.sleep(20); run(Duration.ofMillis(100)) }
        check(done()) { "condition not reached on ${screen.javaClass.simpleName}: ${texts(screen)}" }
        return this
    }

    private fun start(intent: Intent, from: Activity?) {
        val name = intent.component?.className ?: return // no outside apps here
        outsideScreens[name]?.let { answer -> return shadowOf(from!!).receiveResult(intent, Activity.RESULT_OK, answer(intent)) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        show(Robolectric.buildActivity(type, intent).setup().get())
    }

    private fun show(activity: Activity) {
        screens += activity
        log("screen ${activity.javaClass.name}: ${texts(activity).joinToString(" | ")}")
    }

    fun <T : View> view(id: Int): T = screen.findViewById(id)

    companion object {
        // chosen by StandInSettings before the Application started
        private val backendPort = URI(System.getProperty("co.lanvabex.backendUrl")).port
        private val youtubePort = URI(System.getProperty("co.lanvabex.youtubeApiUrl")).port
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
