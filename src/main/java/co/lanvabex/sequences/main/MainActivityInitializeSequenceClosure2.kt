/*
 * Prints a received Throwable's stack trace and returns without rethrowing it.
 */
package co.lanvabex.sequences.main

internal object MainActivityInitializeSequenceClosure2 : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
