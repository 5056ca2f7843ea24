/*
 * Turns the completion of a Uri task into one message on the closure's avatar upload channel: the
 * result as a string on success, or null on failure.
 */
package co.lanvabex.sequences.login.setup

import android.net.Uri

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SetupProfileViewModelSetupProfileClosure1x3(private val closure: SetupProfileViewModelSetupProfileClosure): OnCompleteListener<Uri>
{
    override fun onComplete( task: Task<Uri> )
    {
        // The listener cannot suspend, so the suspending channel sends run in a coroutine launched
        // on GlobalScope.
        GlobalScope.launch(block =
        {
            if (!task.isSuccessful)
            {
                task.exception?.printStackTrace()
                // On failure, null is sent in place of a path, so each completion still puts one
                // value on the channel.
                closure.avatarUploadChannel.send( null )
            }
            else
            {
                val uploadedAvatarPath = task.result.toString()
                closure.avatarUploadChannel.send( uploadedAvatarPath )

                val currentPath = task.result.toString()
            }
        })
    }
}
