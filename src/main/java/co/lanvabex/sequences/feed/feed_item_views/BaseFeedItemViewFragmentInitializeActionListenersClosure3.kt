/*
 * Posts the like button's selected state to the view model, keyed by item index when one exists,
 * otherwise by the item itself.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.widget.ImageView

internal class BaseFeedItemViewFragmentInitializeActionListenersClosure3(private val fragment: BaseFeedItemViewFragment) : (ImageView?) -> Unit {
    override fun invoke(imageView: ImageView?) {
        // A null dataIndex becomes -1, so null and negative indices both take the item-based
        // branch.
        if ((fragment.dataIndex ?: -1) >= 0) {
            fragment.viewModel.postSetLiked(fragment.dataIndex ?: -1, fragment.getLikeUnlikeButton()?.isSelected ?: false)
        } else {
            // Only this branch gets a completion, which rebuilds the action views.
            fragment.viewModel.postSetLiked(fragment.data, fragment.getLikeUnlikeButton()?.isSelected ?: false) {
                fragment.initializeActionViews()
            }
        }
    }
}
