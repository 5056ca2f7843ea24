/*
 * Maps any Throwable to false so an Rx chain emits false instead of failing.
 */
package co.lanvabex.sequences.login.validate

import io.reactivex.functions.Function

object ReturnFalseOnError : Function<Throwable, Boolean> {

    override fun apply(t: Throwable): Boolean {

        return false
    }
}
