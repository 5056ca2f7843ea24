package co.lanvabex.sequences.profile.user

import android.net.Uri
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

// resolves the download URL of the file just uploaded to the target path
class UserProfileEditViewModelUpdateProfileClosure1x2(private val targetUploadPath: StorageReference) : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
        if (!task.isSuccessful) {
            task.exception?.printStackTrace()
        }
        // get and pass up the avatarUrl
        return targetUploadPath.downloadUrl
    }
}
