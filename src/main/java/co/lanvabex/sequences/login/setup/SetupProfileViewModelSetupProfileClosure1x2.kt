/*
 * Runs as a Firebase task continuation after an avatar upload. On failure it prints the exception
 * and sends null to the closure's avatarUploadChannel from a separate coroutine. Either way it
 * returns the target reference's download-URL task so the chain can go on.
 */
package co.lanvabex.sequences.login.setup

import android.net.Uri

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SetupProfileViewModelSetupProfileClosure1x2(

        private val closure: SetupProfileViewModelSetupProfileClosure, private val targetUploadPath: StorageReference ): Continuation<UploadTask.TaskSnapshot, Task<Uri>>
{
    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri>
    {
        if (!task.isSuccessful)
        {
            task.exception?.printStackTrace()
            // A failed upload is signalled with a null path
            GlobalScope.launch { closure.avatarUploadChannel.send( null ) }
        }

        return targetUploadPath.downloadUrl
    }
}
