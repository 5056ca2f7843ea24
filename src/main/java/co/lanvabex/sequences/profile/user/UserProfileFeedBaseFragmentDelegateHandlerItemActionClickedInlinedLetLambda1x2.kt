/*
 * Error callback that prints the throwable's stack trace and dismisses the fragment's loading
 * dialog.
 */
package co.lanvabex.sequences.profile.user

internal class UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x2(private val closure: UserProfileFeedBaseFragmentDelegateHandlerClosure,
                                private val position: Int) : (Throwable) -> Unit {
    override fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
        closure.fragment.loadingProgressDialog.dismiss()
    }
}
