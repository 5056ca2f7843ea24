/*
 * Success handler for the profile update. When the edited user is the current app user, it copies
 * the closure's form fields and the chosen avatar onto that user. It then saves the user to the
 * database and republishes it in the view model. DONE is reported in every case.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import co.lanvabex.models.User

class UserProfileEditViewModelUpdateProfileClosure1x8(
    private val closure: UserProfileEditViewModelUpdateProfileClosure,
    private val selectedUserAvatar: String?
) : (Optional<User>) -> Unit {

    /**
     * The Optional argument is never read; all values come from the closure and the chosen avatar.
     */
    override fun invoke(optional: Optional<User>) {
        // only update the stored user when the edited user is the current user
        if (closure.viewModel.user.value?.id == AppManager.instance.currentUserId) {
            val user = AppManager.instance.currentUser
            if (user != null) {
                user.email = closure.email
                user.profile?.urlAvatarImage = selectedUserAvatar
                user.profile?.metaStatus = closure.status
                user.profile?.metaBio = closure.bio
                // Null names are stored as empty strings.
                user.profile?.firstName = closure.firstName ?: ""
                user.profile?.lastName = closure.lastName ?: ""
                user.profile?.metaSocialInstagram = closure.instagramUrl
                DBManager.instance.insertOrUpdateDocument(arrayOf<User?>(user))
                closure.viewModel.user.value = user
            }
        }
        closure.completion?.invoke(UserProfileEditViewModel.ProfileEditState.DONE)
    }
}
