/*
 * Opens the avatar selection dialog, seeded with the view model's current selectedAvatarPath
 * value, each time a Unit event arrives. Only a RESULT_OK result writes the returned path back
 * into selectedAvatarPath, and a missing "keySelectedAvatarPath" entry becomes an empty string
 * rather than null.
 */
package co.lanvabex.sequences.login.setup

import android.app.Activity.RESULT_OK

import co.lanvabex.global.extensions.showDLog
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.profile.avatar_selection.AvatarSelectionFragment

import io.reactivex.functions.Consumer
internal class SetupProfileActivityInitializeBindingsClosure2(private val owner: SetupProfileActivity) : Consumer<Unit> {
    override fun accept(value: Unit?) {

        val initializeUrl = AvatarSelectionFragment.getInitializationUrl(owner.viewModel.selectedAvatarPath.value)

        AppRoutingManager.instance.showDialogOnStack(initializeUrl) { resultCode, args ->

            showDLog(owner, "RESULT: $resultCode, ARGS: $args")

            if (resultCode == RESULT_OK) {
                val selectedAvatarPath = args?.getString("keySelectedAvatarPath")
                owner.viewModel.selectedAvatarPath.onNext(selectedAvatarPath ?: "")
            }
        }
    }
}
