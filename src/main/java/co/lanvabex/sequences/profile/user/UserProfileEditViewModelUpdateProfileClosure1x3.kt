/*
 * Forwards a Task<Uri> outcome to the closure's avatarUploadChannel: success sends the URI string,
 * failure prints and closes the channel with the exception.
 */
package co.lanvabex.sequences.profile.user

import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// send the uploaded avatar URL to the avatarUploadChannel
class UserProfileEditViewModelUpdateProfileClosure1x3(
    private val closure: UserProfileEditViewModelUpdateProfileClosure
) : OnCompleteListener<Uri> {
    override fun onComplete(task: Task<Uri>) {
        // onComplete cannot suspend, so a coroutine runs the suspending send.
        GlobalScope.launch {
            if (!task.isSuccessful) {
                task.exception?.printStackTrace()
                // Later receives on the channel fail with this exception.
                closure.avatarUploadChannel.close(task.exception)
            } else {
                closure.avatarUploadChannel.send(task.result.toString())
                val bitmapPath = task.result.toString()
            }
        }
    }
}
