package co.lanvabex

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.net.ServerSocket

/**
 * Points the app's host settings at this JVM's stand-in ports before Robolectric creates the Application, whose
 * managers read them once, at creation (RESTManager through MusicPlayerManager). Registered in META-INF/services.
 */
class StandInSettings : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        for (key in listOf("co.lanvabex.backendUrl", "co.lanvabex.youtubeApiUrl", "com.deezer.sdk.apiUrl", "kaaes.spotify.webapi.endpoint")) {
            if (System.getProperty(key) == null) System.setProperty(key, "http://127.0.0.1:" + freePort())
        }
    }

    /**
     * A free port below Linux's ephemeral range (no outgoing connection of a parallel test JVM takes it while a stand-in
     * restarts), among this surefire fork's own thousand (two JVMs that run at once never pick the same one).
     */
    private fun freePort(): Int = (20000 + 1000 * (System.getProperty("standin.fork")?.toIntOrNull() ?: 0)).let { base ->
        generateSequence { java.util.concurrent.ThreadLocalRandom.current().nextInt(base, base + 1000) }
            .first { it !in chosen && runCatching { ServerSocket(it).close() }.isSuccess }.also { chosen += it }
    }

    /** The ports picked so far: each stand-in of this JVM gets its own (none is bound yet while they are picked). */
    private val chosen = mutableSetOf<Int>()
}
