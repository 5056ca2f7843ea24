/*
 * Click listener that opens the emotion play dialog, seeded with the track's current tagged
 * emotion, with a fade-in style. The dialog returns its result through the trailing callback. Only
 * an OK result with a selected id updates the track locally, reposts the list item and sends the
 * tag to the feel-like view model.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.app.Activity
import android.view.View
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.Track
import co.lanvabex.models.TrackEmotion
import co.lanvabex.sequences.feed.helper_views.EmotionPlayFragment

class FeedEmotionTagItemViewFragmentInitialExtraDataContentInlinedLetLambda2(
    private val track: Track,
    private val trackEmotion: TrackEmotion,
    private val fragment: FeedEmotionTagItemViewFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        AppRoutingManager.instance.showDialogOnStack(
            EmotionPlayFragment.getInitializationUrl(track.taggedEmotionId),
            AppRoutingManager.RoutingDialogContainer.RoutingDialogStyle.ROUTING_DIALOG_STYLE_FADEIN
        ) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                fragment.loadingProgressDialog.show()
                // A bundle without the key yields 0, so this is null only when no bundle came
                // back, and then nothing is updated.
                val selectedEmotionId = data?.getInt("keySelectedEmotionId", 0)
                if (selectedEmotionId != null) {

                    fragment.loadingProgressDialog.dismiss()

                    trackEmotion.track?.taggedEmotionId = selectedEmotionId
                    fragment.data.data = trackEmotion

                    // The item is reposted before the tag request is made, and a null dataIndex is
                    // posted as -1.
                    fragment.viewModel.postSetDataItem(fragment.dataIndex ?: -1, trackEmotion)
                    fragment.viewModel.feelLikeViewModel.tagTrackEmotion(trackEmotion.trackId, selectedEmotionId)
                }
            }
        }
    }
}
