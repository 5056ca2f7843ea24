/*
 * Routes taps on story grid items in a user profile to the matching full-item screen. The post
 * type picks one of four item view fragments, each built from an initialization URL and pushed
 * into the main fragment container with a closure that gets this handler and the tapped position.
 * Other post types do nothing.
 */
package co.lanvabex.sequences.profile.user

import android.view.View

import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.sequences.feed.feed_item_views.FeedEmotionTagItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedLikedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlayedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlaylistItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedStoriesItemGridAdapter

/**
 * Keeps the owning sub-fragment as an internal field; each closure built below is handed this
 * handler.
 */
class UserProfileStoryGridSubFragmentDelegateHandlerClosure(internal val fragment: UserProfileStoryGridSubFragment) : FeedStoriesItemGridAdapter.StoriesGridItemDelegate {

    override fun itemSelected(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?) {

        // The raw type string maps to a data type, then to its view type, then back, so the match
        // is on the data type fromViewType returns for that view type.
        when (FeedPostDataType.fromViewType(FeedPostDataType.from(post.type).viewType)) {

            FeedPostDataType.EMOTION_TAG -> AppRoutingManager.instance.addFragmentToNavigationStack(FeedEmotionTagItemViewFragment.getInitializationUrl(post, -1, sharedElements), R.id.mainFragmentContainer, Pair(Pair(R.anim.scale_in, 0), null), null, UserProfileStoryGridSubFragmentDelegateHandlerItemSelectedClosure1x3(this, position))
            FeedPostDataType.RECENTLY_PLAYED_TRACK -> AppRoutingManager.instance.addFragmentToNavigationStack(FeedPlayedTrackItemViewFragment.getInitializationUrl(post, -1, sharedElements), R.id.mainFragmentContainer, Pair(Pair(R.anim.scale_in, 0), null), null, UserProfileStoryGridSubFragmentDelegateHandlerItemSelectedClosure1x1(this, position))
            FeedPostDataType.PLAYLIST -> AppRoutingManager.instance.addFragmentToNavigationStack(FeedPlaylistItemViewFragment.getInitializationUrl(post, -1, sharedElements), R.id.mainFragmentContainer, Pair(Pair(R.anim.scale_in, 0), null), null, UserProfileStoryGridSubFragmentDelegateHandlerItemSelectedClosure1x2(this, position))
            // Only the liked-track case passes the real grid position into the initialization URL;
            // the other three pass -1.
            FeedPostDataType.TRACK_LIKE -> AppRoutingManager.instance.addFragmentToNavigationStack(FeedLikedTrackItemViewFragment.getInitializationUrl(post, position, sharedElements), R.id.mainFragmentContainer, Pair(Pair(R.anim.scale_in, 0), null), null, UserProfileStoryGridSubFragmentDelegateHandlerItemSelectedClosure1x4(this, position))
            else -> {}
        }
    }
}
