package co.lanvabex.sequences.login.setup

import kotlinx.coroutines.CoroutineScope

// Sends a null path to the upload channel
internal class SetupProfileViewModelSetupProfileClosure1x4
(private val closure: SetupProfileViewModelSetupProfileClosure) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke( scope: CoroutineScope )
    {
        closure.avatarUploadChannel.send( null )
    }
}
