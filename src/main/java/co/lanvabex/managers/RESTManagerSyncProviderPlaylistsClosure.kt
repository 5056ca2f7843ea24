package co.lanvabex.managers

import io.reactivex.functions.Predicate as o

import java.net.ConnectException

object RESTManagerSyncProviderPlaylistsClosure: o<Throwable> {
    override fun test(it: Throwable): Boolean {
        return true != (it is ConnectException)
    }
}
