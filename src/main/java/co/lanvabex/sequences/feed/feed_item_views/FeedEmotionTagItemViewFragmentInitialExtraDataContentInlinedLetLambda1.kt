/*
 * Delegate that, when an emotion is tagged, writes the emotion id onto the captured track and
 * reassigns the fragment's data. It then posts the updated item to the view model.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.models.TrackEmotion

class FeedEmotionTagItemViewFragmentInitialExtraDataContentInlinedLetLambda1(
    private val trackEmotion: TrackEmotion,
    private val fragment: FeedEmotionTagItemViewFragment
) : FeedEmotionTagItemEmotionTagFragment.FeedEmotionTagDelegate {
    override fun taggedEmotion(emotionId: Int) {
        trackEmotion.track?.taggedEmotionId = emotionId
        fragment.data.data = trackEmotion
        // A null dataIndex is posted as -1.
        fragment.viewModel.postSetDataItem(fragment.dataIndex ?: -1, trackEmotion)
    }
}
