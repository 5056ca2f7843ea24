/*
 * Error callback that logs a failed load and then dismisses the loading dialog.
 */
package co.lanvabex.sequences.profile.user

class UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x8(private val handler: DelegateHandler)
    : (Throwable) -> Unit {

    override fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
        handler.fragment.loadingProgressDialog.dismiss()
    }
}
