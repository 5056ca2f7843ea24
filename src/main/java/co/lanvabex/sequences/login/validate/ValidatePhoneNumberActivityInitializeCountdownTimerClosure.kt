/*
 * Ignores the emitted tick and returns the seconds until the stored next-verification time; a null
 * stored time counts as zero and gives a negative result.
 */
package co.lanvabex.sequences.login.validate

import co.lanvabex.managers.AppManager
import io.reactivex.functions.Function

object ValidatePhoneNumberActivityInitializeCountdownTimerClosure : Function<Long, Long> {

    override fun apply(t: Long): Long {
        return (AppManager.instance.loginPropertyNextPhoneVerification ?: 0L) -
                System.currentTimeMillis() / 1000
    }
}
