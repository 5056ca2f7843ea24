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
import co.lanvabex.managers.LocationManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.managers.music.MusicProvidersManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowView
import standin.BackendStandIn
import standin.FacebookStandIn
import standin.GoogleSignInStandIn
import standin.LiveSessionStandIn
import standin.SpotifySignInStandIn
import standin.SpotifyWebApiStandIn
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
    val deezer = standin.DeezerApiStandIn(URI(System.getProperty("com.deezer.sdk.apiUrl")).port)
    val spotify = SpotifyWebApiStandIn(URI(System.getProperty("kaaes.spotify.webapi.endpoint")).port) { synchronized(backend) { it in backend.spotifyTokens.values } }

    init {
        current?.backend?.stop()
        current?.deezer?.stop()
        current?.spotify?.stop()
        deezer.start()
        spotify.start()
        backend.start()
        System.setProperty("co.lanvabex.syncServer", live.address)
        System.setProperty("co.lanvabex.backendUrl", backend.url)
        System.setProperty("co.lanvabex.youtubeApiUrl", backend.youtube.url)
        RESTManager.logout()
        // the device plays any media it is given (Robolectric's player plays only media described to it): 10 s each
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        com.facebook.login.LoginManager.getInstance().logOut() // the SDK keeps its session in statics that outlive a test
        // a new process: no navigation stack is left from the previous test's screens (singletons outlive a test here)
        AppRoutingManager::class.java.getDeclaredField("navigationStacks").apply { isAccessible = true }.set(AppRoutingManager.instance, java.util.LinkedList<Any>())
        // and only this Application's music providers (each Application registers its own into the singleton)
        (MusicProvidersManager::class.java.getDeclaredField("musicProviders").apply { isAccessible = true }.get(MusicProvidersManager.instance) as MutableList<*>)
            .let { all -> all.removeAll { p -> all.last { (it as MusicProviderInterface).type == (p as MusicProviderInterface).type } !== p } }
        current = this
    }

    val screens = mutableListOf<Activity>()
    /** Intents for outside apps (e.g. the share chooser), in the order the app started them. */
    val offered = mutableListOf<Intent>()
    private val answered = mutableListOf<ShadowActivity.PermissionsRequest>()
    /** Started screens -> the screen that started them and the intent, for the result they finish with. */
    private val callers = mutableMapOf<Activity, Pair<Activity, Intent>>()
    /** Screens of outside services that answer in place of the real ones: class name -> the result data. */
    val outsideScreens = mutableMapOf<String, (Intent) -> Intent>(GoogleSignInStandIn.SCREEN to GoogleSignInStandIn::answer,
        FacebookStandIn.SCREEN to FacebookStandIn::answer, SpotifySignInStandIn.SCREEN to SpotifySignInStandIn::answer)
    val screen: Activity get() = screens.last { !it.isFinishing }

    fun launch(): AppHost = open(Intent(ApplicationProvider.getApplicationContext(), SplashActivity::class.java))

    /** An outside app starts the screen that takes [intent]: the launcher, or one opening a shared link while the app isn't running. */
    fun open(intent: Intent): AppHost {
        // Views animate as on a device (the splash screen starts its animation from a background thread)
        ShadowView.setUseRealViewAnimations(true)
        val app = ApplicationProvider.getApplicationContext<LanvabexApplication>()
        val type = Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name).asSubclass(Activity::class.java)
        show(Robolectric.buildActivity(type, intent).setup().also { controllers += it }.get())
        run(Duration.ofSeconds(3))
        // the device is online. Android delivers its sticky connectivity broadcast after registerReceiver returns (Robolectric
        // within it, before the YouTube player that waits for it is ready to take it), so it comes once the app has started
        app.sendStickyBroadcast(Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
        return run()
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
            val done = callers.keys.firstOrNull { it.isFinishing && shadowOf(it).resultIntent != null }
            if (intent != null) {
                start(intent, from)
            } else if (done != null) { // a finished screen's result goes back to the screen that started it
                callers.remove(done)!!.let { (caller, i) -> shadowOf(caller).receiveResult(i, shadowOf(done).resultCode, shadowOf(done).resultIntent) }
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
        repeat(steps) { if (done()) return this; Thread.sleep(50); run(Duration.ofMillis(100)) }
        check(done()) { "condition not reached on ${screens.lastOrNull()?.let { "${it.javaClass.simpleName}: ${texts(it)}" }}" }
        return this
    }

    /** A position fix of the device: Play Services' fused provider can't run here, so the host hands it to the app's LocationManager. */
    fun locate(latitude: Double, longitude: Double) = LocationManager.instance.lastUserLocation
        .postValue(android.location.Location("fused").also { it.latitude = latitude; it.longitude = longitude })

    private fun start(intent: Intent, from: Activity?) {
        val name = intent.component?.className ?: return offered.plusAssign(intent) // no outside apps here: kept as offered
        outsideScreens[name]?.let { answer -> return shadowOf(from!!).receiveResult(intent, Activity.RESULT_OK, answer(intent)) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        show(Robolectric.buildActivity(type, intent).setup().also { controllers += it }.get().also { if (from != null) callers[it] = from to intent })
    }

    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** The device turns: the top screen is destroyed and made again from its saved state, as Android does. */
    fun recreate(): AppHost {
        val controller = controllers.last { it.get() === screen }
        screens -= controller.get()
        show(controller.recreate().get())
        return run()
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

        /**
         * The live-session server, on the current host's backend. One for the JVM: the app's gRPC channel outlives a
         * test, and grpc-okhttp 1.19 can deadlock when its server goes away while the app asks for the channel's state.
         */
        val live = LiveSessionStandIn({ current?.backend?.liveUserId(it) }, { current?.backend?.liveUserJson(it) },
            { current?.backend?.liveTrackJson(it) }, { id, view -> current?.backend?.liveSessionChanged(id, view) }).apply { start() }

        /** The texts of the visible text views of a screen, in layout order. */
        fun texts(activity: Activity): List<String> = mutableListOf<String>().also { collect(activity.window.decorView, it) }

        private fun collect(view: View, into: MutableList<String>) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) into += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
        }
    }
}
