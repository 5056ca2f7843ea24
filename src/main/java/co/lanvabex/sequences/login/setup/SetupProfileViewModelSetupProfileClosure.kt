/*
 * Builds the user's profile in two stages as a suspending function that takes a coroutine scope.
 * First it settles which avatar URL to send, branching on the selected avatar path: a network URL,
 * a local file URL to upload to Firebase Storage, or anything else. Then it suspends on
 * avatarUploadChannel for one value. It then chains the profile and account REST requests,
 * reporting each stage through viewModel.profileSetupProgress.
 */
package co.lanvabex.sequences.login.setup

import android.net.Uri
import android.webkit.URLUtil
import co.lanvabex.global.utilities.ImageUtils
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.core.ApiRequestModels
import com.google.firebase.storage.FirebaseStorage
import io.reactivex.rxkotlin.subscribeBy
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

// TODO: Ensure this task has completed
internal class SetupProfileViewModelSetupProfileClosure(
    val viewModel: SetupProfileViewModel,
    val avatarUploadChannel: Channel<String?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null or empty path matches neither URL check and falls through to the final branch.
        if (URLUtil.isNetworkUrl(viewModel.selectedAvatarPath.value)) {
            scope.launch(block = SetupProfileViewModelSetupProfileClosure1x1(this))
        } else if (URLUtil.isFileUrl(viewModel.selectedAvatarPath.value)) {
            // We're going to upload this image to firebase
            val firebaseStorageRef = FirebaseStorage.getInstance().reference
            // A random UUID gives each upload its own object path, so repeated uploads do not
            // overwrite one another.
            val avatarStorageRef = firebaseStorageRef.child("user-avatars/${UUID.randomUUID()}.jpg")

            try {
                avatarStorageRef
                    .putFile(Uri.fromFile(ImageUtils.getCompressedFile(viewModel.context, viewModel.selectedAvatarPath.value!!)))
                    .continueWithTask(SetupProfileViewModelSetupProfileClosure1x2(this, avatarStorageRef))
                    .addOnCompleteListener(SetupProfileViewModelSetupProfileClosure1x3(this))
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(block = SetupProfileViewModelSetupProfileClosure1x4(this))
            }
        } else {
            // The send runs in its own coroutine so this one can reach the receive below. If the
            // channel has no buffer, sending here directly would suspend with no receiver.
            GlobalScope.launch {
                avatarUploadChannel.send(null)
            }
        }

        // Suspends until one value arrives. A null result is passed through as the request's image
        // path.
        val remoteImagePath = avatarUploadChannel.receive()

        // Upload other profile details
        viewModel.profileSetupProgress.onNext(SetupProfileViewModel.ProfileSetupState.SETUP_PROFILE)
        // The call is registered in viewModel.disposableSubscription. setupAccount starts only
        // after setupProfile emits, through flatMap. An error from either request reaches onError
        // and sets ERROR; doOnError only logs it.
        viewModel.disposableSubscription.add(RESTManager.instance.setupProfile(
            ApiRequestModels.SetupProfileRequest(
                AppManager.instance.currentUserId!!,
                viewModel.profileFirstName,
                viewModel.profileLastName,
                remoteImagePath,
                if (!viewModel.profileGender.value?.gender.isNullOrEmpty()) {
                    viewModel.profileGender.value?.gender
                } else {
                    null
                }
            )
        )
            .doOnError { it.printStackTrace() }
            .flatMap {
                // TODO: Ensure this task has completed
                viewModel.profileSetupProgress.onNext(SetupProfileViewModel.ProfileSetupState.SETUP_ACCOUNT)
                RESTManager.instance.setupAccount(
                    ApiRequestModels.SetupAccountRequest(
                        AppManager.instance.currentUserId!!,
                        viewModel.profileUsername
                    )
                )
            }
            .subscribeBy(
                onError = {
                    viewModel.profileSetupProgress.onNext(SetupProfileViewModel.ProfileSetupState.ERROR)
                }, onNext =  {
                    // TODO: Show "your account is ready"

                    // Persist user data to db
                    DBManager.instance.insertOrUpdateDocument(it)

                    AppManager.instance.currentLoginStage = AppManager.LoginStage.PERMISSION_REQUEST

                    viewModel.profileSetupProgress.onNext(SetupProfileViewModel.ProfileSetupState.DONE)
                }
            ))
    }
}
