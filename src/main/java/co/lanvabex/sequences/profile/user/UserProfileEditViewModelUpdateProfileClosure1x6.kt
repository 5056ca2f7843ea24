/*
 * RxJava error consumer that only prints the throwable's stack trace.
 */
package co.lanvabex.sequences.profile.user

import io.reactivex.functions.Consumer

object UserProfileEditViewModelUpdateProfileClosure1x6 : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
