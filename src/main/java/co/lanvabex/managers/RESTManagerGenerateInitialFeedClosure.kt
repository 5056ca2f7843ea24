package co.lanvabex.managers

import io.reactivex.functions.Predicate
import java.net.ConnectException

/**
 * Predicate over Throwable; a ConnectException and any other error get the same true result.
 */
internal object RESTManagerGenerateInitialFeedClosure : Predicate<Throwable> {
    override fun test(it: Throwable): Boolean {
        // The type check's result is unused; every error passes
        it is ConnectException
        return true
    }
}
