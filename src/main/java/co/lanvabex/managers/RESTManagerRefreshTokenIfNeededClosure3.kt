/*
 * Error callback that only prints the received throwable's stack trace.
 */
package co.lanvabex.managers

object RESTManagerRefreshTokenIfNeededClosure3: (Throwable) -> (Unit) {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
