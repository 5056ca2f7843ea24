/*
 * Error callback for a playlist load: it prints the failure's stack trace and then dismisses the
 * fragment's loading dialog, so the progress indicator does not stay on screen.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.models.PanelContentMusic

class UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x4(private val music: PanelContentMusic,
                                                                                    private val handler: DelegateHandler,
                                                                                    private val position: Int)
    : (Throwable) -> Unit {

    override fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
        handler.fragment.loadingProgressDialog.dismiss()
    }
}
