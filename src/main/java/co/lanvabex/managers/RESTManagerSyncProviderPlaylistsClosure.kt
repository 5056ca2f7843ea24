/*
 * Returns false for a ConnectException or any subclass of it, and true for every other throwable.
 */
package co.lanvabex.managers

import io.reactivex.functions.Predicate
import java.net.ConnectException

object RESTManagerSyncProviderPlaylistsClosure: Predicate<Throwable> {
    override fun test(it: Throwable): Boolean {
        return true != (it is ConnectException)
    }
}
