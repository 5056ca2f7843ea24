package co.lanvabex.sequences.profile.user

import kotlinx.coroutines.CoroutineScope

// send the selected avatar avatarUrl to the avatarUploadChannel
class UserProfileEditViewModelUpdateProfileClosure1x1(
    private val closure: UserProfileEditViewModelUpdateProfileClosure
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        closure.avatarUploadChannel.send(closure.avatarUrl)
    }
}
