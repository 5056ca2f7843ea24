/*
 * Error handler that prints the stack trace, then reports ERROR through the closure's completion
 * callback when one exists.
 */
package co.lanvabex.sequences.profile.user

class UserProfileEditViewModelUpdateProfileClosure1x7(
    private val closure: UserProfileEditViewModelUpdateProfileClosure
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
        closure.completion?.invoke(UserProfileEditViewModel.ProfileEditState.ERROR)
    }
}
