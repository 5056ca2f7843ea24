package co.lanvabex.managers

import io.reactivex.x.o

import java.net.ConnectException

object RESTManagerSyncProviderPlaylistsClosure: o<Throwable> {
    override fun test(it: Throwable): Boolean {
        return true != (it is ConnectException)
    }
}
