/*
 * Handles a (resultCode, Bundle) result: on Activity.RESULT_OK it flags the fragment's profile as
 * edited and passes the keySelectedAvatarPath string, which may be null, to setSelectedAvatar.
 */
package co.lanvabex.sequences.profile.user

import android.app.Activity
import android.os.Bundle

import co.lanvabex.global.extensions.showDLog

internal class UserProfileEditFragmentInitializeActionListenersClosure3x1(private val closure: UserProfileEditFragmentInitializeActionListenersClosure3): (Int, Bundle?) -> Unit {
    override fun invoke(resultCode: Int, args: Bundle?) {
        closure.fragment.showDLog("RESULT: $resultCode, ARGS: $args")

        // Any other result code is only logged and changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            closure.fragment.profileEdited = true

            val avatarPath = args?.getString("keySelectedAvatarPath")
            closure.fragment.viewModel.setSelectedAvatar(avatarPath)
        }
    }
}
