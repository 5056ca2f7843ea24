/*
 * Lets through only countdown values at or below zero, where no waiting time remains.
 */
package co.lanvabex.sequences.login.validate

import io.reactivex.functions.Predicate

object ValidatePhoneNumberActivityInitializeCountdownTimerClosure2 : Predicate<Long> {

    override fun test(t: Long): Boolean {
        return t <= 0
    }
}
