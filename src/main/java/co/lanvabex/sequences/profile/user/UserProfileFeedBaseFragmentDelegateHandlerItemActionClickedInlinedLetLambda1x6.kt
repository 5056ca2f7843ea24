/*
 * Error callback for a follow request: it logs the stack trace and dismisses the loading dialog,
 * so the progress indicator is not left showing.
 */
package co.lanvabex.sequences.profile.user

class UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x6(private val handler: DelegateHandler,
                                                                                    private val position: Int)
    : (Throwable) -> Unit {

    override fun invoke(followErr: Throwable) {
        followErr.printStackTrace()
        handler.fragment.loadingProgressDialog.dismiss()
    }
}
