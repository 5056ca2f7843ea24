/*
 * Handles a tap by asking AppRoutingManager to show the avatar selection dialog on its stack,
 * seeded with the avatar URL of the user the fragment's view model currently holds.
 */
package co.lanvabex.sequences.profile.user

import android.view.View

import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.profile.avatar_selection.AvatarSelectionFragment

class UserProfileEditFragmentInitializeActionListenersClosure3(val fragment: UserProfileEditFragment) : View.OnClickListener {

    /**
     * A missing user, profile or avatar URL is passed on as null.
     */
    override fun onClick(v: View?) {
        // the second parameter of showDialogOnStack keeps its default value
        AppRoutingManager.instance.showDialogOnStack(
            AvatarSelectionFragment.getInitializationUrl(
                fragment.viewModel.user.value?.profile?.urlAvatarImage
            ),
            resultDelegate = UserProfileEditFragmentInitializeActionListenersClosure3x1(this)
        )
    }
}
