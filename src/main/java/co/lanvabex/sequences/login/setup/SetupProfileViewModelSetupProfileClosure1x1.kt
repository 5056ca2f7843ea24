package co.lanvabex.sequences.login.setup

import kotlinx.coroutines.CoroutineScope

// Sends the selected avatar path to the upload channel
internal class SetupProfileViewModelSetupProfileClosure1x1
(private val closure: SetupProfileViewModelSetupProfileClosure) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke( scope: CoroutineScope )
    {
        closure.avatarUploadChannel.send( closure.viewModel.selectedAvatarPath.value!! )
    }
}
