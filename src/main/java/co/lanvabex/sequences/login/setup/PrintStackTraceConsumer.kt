/*
 * An RxJava error consumer that prints each received throwable's stack trace.
 */
package co.lanvabex.sequences.login.setup

import io.reactivex.functions.Consumer

internal object PrintStackTraceConsumer : Consumer<Throwable>
{
    override fun accept(throwable: Throwable)
    {
        throwable.printStackTrace()
    }
}
