/*
 * Accepts every throwable except a ConnectException or any subclass of it, for which it returns
 * false.
 */
package co.lanvabex.managers

import io.reactivex.functions.Predicate
import java.net.ConnectException

internal object ConnectExceptionFilter : Predicate<Throwable> {
    override fun test(it: Throwable): Boolean {
        return it !is ConnectException
    }
}
