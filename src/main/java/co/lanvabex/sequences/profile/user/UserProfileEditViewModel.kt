/*
 * Holds the user being edited as LiveData and starts a profile update as a coroutine on the main
 * dispatcher, passing it the form values, a new avatar channel and an optional completion
 * callback. Progress reaches the caller only through that callback.
 */
package co.lanvabex.sequences.profile.user

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.lanvabex.models.User
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class UserProfileEditViewModel(val context: Context, private val lifecycleOwner: LifecycleOwner) : ViewModel() {

    enum class ProfileEditState {
        NONE,
        AVATAR_UPLOAD,
        PROFILE_UPDATE,
        DONE,
        ERROR
    }

    val disposableSubscription = CompositeDisposable()

    val user = MutableLiveData<User>()
    /**
     * Changes the avatar on the held user in place, then reposts the same object so observers are
     * notified; with no user or profile, only the repost happens.
     */
    fun setSelectedAvatar(avatarUrl: String?) {
        user.value?.profile?.urlAvatarImage = avatarUrl
        user.postValue(user.value)
    }

    // use coroutines and continuations to update the profile
    fun updateProfile(
        avatarUrl: String?,
        status: String,
        bio: String,
        firstName: String,
        lastName: String,
        email: String,
        instagramUrl: String,
        completion: ((ProfileEditState) -> Unit)? = null
    ) {
        // Without a loaded user, reports ERROR and launches nothing.
        if (user.value == null) {
            completion?.invoke(ProfileEditState.ERROR)
            return
        }
        // Unbuffered, so each send suspends until a receiver takes the value.
        val avatarUploadChannel = Channel<String?>()
        completion?.invoke(ProfileEditState.AVATAR_UPLOAD)
        GlobalScope.launch(
            Dispatchers.Main,
            block = UserProfileEditViewModelUpdateProfileClosure(
                this,
                avatarUrl,
                avatarUploadChannel,
                completion,
                status,
                bio,
                firstName,
                lastName,
                email,
                instagramUrl
            )
        )
    }
}
