/*
 * Creates named daemon threads, numbering them from the inherited AtomicLong counter. NONE is a
 * factory that rejects every thread request.
 */
package co.lanvabex.global.utilities

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

class BackgroundThreadFactory(val prefix: String, val groupName: String) : AtomicLong(), ThreadFactory {

    companion object {

        private const val serialVersionUID = -8831098858898482335L

        val NONE : ThreadFactory by lazy { ThreadFactory { throw AssertionError("No threads allowed") } }

    }

    /**
     * Kotlin's Number requires these. They truncate the counter's int value.
     */
    override fun toByte(): Byte = toInt().toByte()

    override fun toShort(): Short = toInt().toShort()

    override fun newThread(runnable: Runnable): Thread {
        // Names run prefix_1, prefix_2 and so on. Daemon threads do not keep the process alive.
        return Thread(ThreadGroup(groupName), runnable, String.format("%s_%d", prefix, incrementAndGet())).apply {
            isDaemon = true
        }
    }

}
