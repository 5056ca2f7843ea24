/*
 * Turns a tap on a stories-grid item into a pop-in dialog chosen by the post's kind. The adapter
 * calls itemSelected. The post's type is resolved to a data type, and each of three kinds opens
 * its matching item-view fragment on the routing manager's dialog stack, with a closure that holds
 * this handler and the tapped position.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType

/**
 * Holds the grid fragment. Each dialog closure receives this handler rather than the fragment
 * itself.
 */
class FeedStoriesItemGridFragmentDelegateHandlerClosure internal constructor(internal val fragment: FeedStoriesItemGridFragment) : FeedStoriesItemGridAdapter.StoriesGridItemDelegate {

    override fun itemSelected(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?) {
        // The type is mapped to its view type and back, so post types that share a view type land
        // on the same branch. Any kind without a branch falls to else, and nothing opens.
        when (FeedPostDataType.fromViewType(FeedPostDataType.from(post.type).viewType)) {
            FeedPostDataType.RECENTLY_PLAYED_TRACK ->
                AppRoutingManager.instance.showDialogOnStack(FeedPlayedTrackItemViewFragment.getInitializationUrl(post, -1, sharedElements),
                        AppRoutingManager.RoutingDialogContainer.RoutingDialogStyle.ROUTING_DIALOG_STYLE_POPIN_CLEAR,
                        FeedStoriesItemGridFragmentDelegateHandlerItemSelectedClosure1x1(this, position))
            FeedPostDataType.PLAYLIST ->
                AppRoutingManager.instance.showDialogOnStack(FeedPlaylistItemViewFragment.getInitializationUrl(post, -1, sharedElements),
                        AppRoutingManager.RoutingDialogContainer.RoutingDialogStyle.ROUTING_DIALOG_STYLE_POPIN_CLEAR,
                        FeedStoriesItemGridFragmentDelegateHandlerItemSelectedClosure1x2(this, position))
            FeedPostDataType.EMOTION_TAG ->
                AppRoutingManager.instance.showDialogOnStack(FeedEmotionTagItemViewFragment.getInitializationUrl(post, -1, sharedElements),
                        AppRoutingManager.RoutingDialogContainer.RoutingDialogStyle.ROUTING_DIALOG_STYLE_POPIN_CLEAR,
                        FeedStoriesItemGridFragmentDelegateHandlerItemSelectedClosure1x3(this, position))
            else -> return
        }
    }

}
