/*
 * Consumes a Throwable by printing its stack trace; nothing is rethrown.
 */
package co.lanvabex.sequences.main

internal object MainActivityOnNewIntentClosure2x2 : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
