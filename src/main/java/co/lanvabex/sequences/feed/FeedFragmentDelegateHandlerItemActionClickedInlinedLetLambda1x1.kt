/*
 * Dialog callback for tagging a track with an emotion. On the positive button it reads the chosen
 * emotion id, updates the track and post, refreshes the list item and sends the tag through the
 * view model.
 */
package co.lanvabex.sequences.feed

import android.content.DialogInterface
import android.os.Bundle
import co.lanvabex.models.FeedPost
import co.lanvabex.models.TrackEmotion

internal class FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x1(private val trackEmotion: TrackEmotion, private val outer: FeedFragmentDelegateHandler, private val post: FeedPost, private val position: Int) : (Int, Bundle?) -> Unit {
    override operator fun invoke(which: Int, payload: Bundle?) {
        // Any other button does nothing, so the progress dialog is never shown.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            outer.fragment.loadingProgressDialog.show()
            // A missing key yields 0, so only a null payload gives null and skips the update.
            val i: Int? = if (payload != null) payload.getInt("keySelectedEmotionId", 0) else null
            if (i != null) {
                outer.fragment.loadingProgressDialog.dismiss()
                trackEmotion.track?.taggedEmotionId = i
                // The post and the list item both take the updated trackEmotion before the tag
                // request goes out.
                post.data = trackEmotion
                outer.fragment.viewModel.postSetDataItem(position, trackEmotion)
                outer.fragment.viewModel.feelLikeViewModel.tagTrackEmotion(trackEmotion.trackId, i)
            } else {
                outer.fragment.loadingProgressDialog.dismiss()
            }
        }
    }
}
