package co.lanvabex.managers

import io.reactivex.functions.Predicate as o

import java.net.ConnectException

internal object RESTManagerGenerateInitialFeedClosure : o<Throwable> {
    override fun test(it: Throwable): Boolean {
        // The type check's result is unused; every error passes
        it is ConnectException
        return true
    }
}
