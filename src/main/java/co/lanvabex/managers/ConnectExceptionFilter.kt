package co.lanvabex.managers

import io.reactivex.functions.Predicate as o

import java.net.ConnectException

internal object ConnectExceptionFilter : o<Throwable> {
    override fun test(it: Throwable): Boolean {
        return it !is ConnectException
    }
}
