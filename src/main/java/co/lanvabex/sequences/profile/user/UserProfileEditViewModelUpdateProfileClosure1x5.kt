/*
 * Coroutine body that sends null on the closure's avatar channel, suspending until some receiver
 * takes it.
 */
package co.lanvabex.sequences.profile.user

import kotlinx.coroutines.CoroutineScope

class UserProfileEditViewModelUpdateProfileClosure1x5(
    private val closure: UserProfileEditViewModelUpdateProfileClosure
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        closure.avatarUploadChannel.send(null)
    }
}
