/*
 * Applies an emotion picked for a feed post once the result is OK: stores its id on the track
 * emotion and post, refreshes the feed item, then sends the tag on.
 */
package co.lanvabex.sequences.profile.user

import android.app.Activity
import android.os.Bundle
import co.lanvabex.models.FeedPost
import co.lanvabex.models.TrackEmotion

internal class UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x1(
    private val trackEmotion: TrackEmotion,
    private val closure: UserProfileFeedBaseFragmentDelegateHandlerClosure,
    private val post: FeedPost,
    private val position: Int) : (Int, Bundle?) -> Unit
{
    override fun invoke(result: Int, bundle: Bundle?) {
        if (result == Activity.RESULT_OK) {
            closure.fragment.loadingProgressDialog.show()
            // A missing key yields 0; only a null bundle skips the update below.
            val tagEmotion = bundle?.getInt("keySelectedEmotionId", 0)
            closure.fragment.loadingProgressDialog.dismiss()
            tagEmotion?.let {
                // With a null track the id is not stored, but the remaining steps still run.
                trackEmotion.track?.taggedEmotionId = tagEmotion
                post.data = trackEmotion
                closure.fragment.feedViewModel.postSetDataItem(position, trackEmotion)
                closure.fragment.feedViewModel.feelLikeViewModel.tagTrackEmotion(trackEmotion.trackId, tagEmotion)
            }
        }
    }
}
