package co.lanvabex.managers

import io.reactivex.x.o

import java.net.ConnectException

internal object ConnectExceptionFilter : o<Throwable> {
    override fun test(it: Throwable): Boolean {
        return it !is ConnectException
    }
}
