/*
 * Error callback for item selection that prints the stack trace and nothing more.
 */
package co.lanvabex.sequences.profile.user

object UserProfileFeedBaseFragmentDelegateHandlerItemSelectedClosure1x1x1 : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
