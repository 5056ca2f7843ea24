/*
 * Updates a user's profile as a suspend function object run in a coroutine scope. It first sends
 * the avatar down one of three paths by URL kind: a network URL, a local file uploaded to Firebase
 * Storage, or neither, each handed to a separately launched block or listener. It then suspends on
 * avatarUploadChannel for the avatar value, reports PROFILE_UPDATE and sends the REST update,
 * whose subscription is tied to the model's disposable container.
 */
package co.lanvabex.sequences.profile.user

import android.net.Uri
import android.webkit.URLUtil
import co.lanvabex.global.utilities.ImageUtils
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.core.ApiRequestModels
import com.google.firebase.storage.FirebaseStorage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class UserProfileEditViewModelUpdateProfileClosure(val model: UserProfileEditViewModel,
                                                            val avatarUrl: String?,
                                                            val avatarUploadChannel: Channel<String?>,
                                                            val completion: ((UserProfileEditViewModel.ProfileEditState) -> Unit)?,
                                                            val status: String?,
                                                            val bio: String?,
                                                            val firstName: String?,
                                                            val lastName: String?,
                                                            val email: String?,
                                                            val instagramUrl: String?) : suspend (CoroutineScope) -> Unit {
    // Read as `viewModel` by the update result callback (…UpdateProfileClosure1x8)
    val viewModel: UserProfileEditViewModel get() = model

    override suspend fun invoke(scope: CoroutineScope) {
        // Both checks need a non-empty URL; a null, empty or other kind of URL falls to the last
        // branch.
        if (!avatarUrl.isNullOrEmpty() && URLUtil.isNetworkUrl(avatarUrl)) {
            scope.launch(block = UserProfileEditViewModelUpdateProfileClosure1x1(this))
        } else if (!avatarUrl.isNullOrEmpty() && URLUtil.isFileUrl(avatarUrl)) {
            // A random UUID names each upload, so repeated saves get distinct object paths.
            val storageRef = FirebaseStorage.getInstance().reference.child("user-avatars/${UUID.randomUUID()}.jpg")
            // Only exceptions thrown while compressing or starting the upload reach the catch; a
            // failed upload task still goes to the complete listener.
            try {
                storageRef.putFile(Uri.fromFile(ImageUtils.getCompressedFile(model.context, avatarUrl))).continueWithTask(UserProfileEditViewModelUpdateProfileClosure1x2(storageRef)).addOnCompleteListener(UserProfileEditViewModelUpdateProfileClosure1x3(this))
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(block = UserProfileEditViewModelUpdateProfileClosure1x4(this))
            }
        } else {
            GlobalScope.launch(block = UserProfileEditViewModelUpdateProfileClosure1x5(this))
        }
        // Waits for the avatar upload result before sending the profile update
        val uploadedAvatar = try { avatarUploadChannel.receive() } catch (e: Exception) {
            completion?.invoke(UserProfileEditViewModel.ProfileEditState.ERROR)
            return
        }
        completion?.invoke(UserProfileEditViewModel.ProfileEditState.PROFILE_UPDATE)
        // A null field or avatar is sent as an empty string, and the user id needs model.user to
        // hold a value or the !! throws.
        RESTManager.instance.updateUserProfile(ApiRequestModels.UpdateUserProfileRequest(model.user.value!!.id, uploadedAvatar ?: "", status ?: "", bio ?: "", firstName ?: "", lastName ?: "", email ?: "", instagramUrl ?: "")).observeOn(AndroidSchedulers.mainThread()).doOnError(UserProfileEditViewModelUpdateProfileClosure1x6).subscribeBy(onError = UserProfileEditViewModelUpdateProfileClosure1x7(this), onNext = UserProfileEditViewModelUpdateProfileClosure1x8(this, uploadedAvatar)).addTo(model.disposableSubscription)
    }
}
