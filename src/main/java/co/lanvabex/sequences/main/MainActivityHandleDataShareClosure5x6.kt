/*
 * Opens the detail screen for a shared feed post, choosing the fragment from the post type passed
 * alongside the post. Each handled type adds one fragment to the navigation stack inside
 * R.id.frameParentHolder with the same scale_in animation pair. Every initialization URL is built
 * from the post with the same -1 and null arguments. Types with no matching screen fall through to
 * the empty else, and nothing happens.
 */
package co.lanvabex.sequences.main

import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.sequences.feed.feed_item_views.FeedChartItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedEmotionTagItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedLikedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPanelMusicItemFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlayedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlaylistItemViewFragment

internal class MainActivityHandleDataShareClosure5x6(private val postType: FeedPostDataType, private val post: FeedPost): () -> Unit {
    override fun invoke() {
        // The branch comes from postType, not from anything read off post, so the two must agree
        // for the chosen fragment to fit the post's data.
        when (postType) {
            FeedPostDataType.EMOTION_TAG     -> AppRoutingManager.instance.addFragmentToNavigationStack(FeedEmotionTagItemViewFragment.getInitializationUrl(post, -1, null), R.id.frameParentHolder, Pair(
                    Pair(R.anim.scale_in, 0), null), null)
            FeedPostDataType.TRACK_LIKE      -> AppRoutingManager.instance.addFragmentToNavigationStack(FeedLikedTrackItemViewFragment.getInitializationUrl(post, -1, null), R.id.frameParentHolder, Pair(
                    Pair(R.anim.scale_in, 0), null), null)
            // The three playlist kinds share one playlist screen, and the two chart kinds below
            // likewise share one chart screen.
            FeedPostDataType.PLAYLIST,
            FeedPostDataType.ARTIST_PLAYLIST,
            FeedPostDataType.USER_PLAYLIST   -> AppRoutingManager.instance.addFragmentToNavigationStack(FeedPlaylistItemViewFragment.getInitializationUrl(post, -1, null), R.id.frameParentHolder, Pair(
                    Pair(R.anim.scale_in, 0), null), null)
            FeedPostDataType.PANEL_CONTENT_MUSIC     -> AppRoutingManager.instance.addFragmentToNavigationStack(
                    FeedPanelMusicItemFragment.getInitializationUrl(post, -1, null), R.id.frameParentHolder, Pair(
                    Pair(R.anim.scale_in, 0), null), null)
            FeedPostDataType.RECENTLY_PLAYED_TRACK   -> AppRoutingManager.instance.addFragmentToNavigationStack(
                    FeedPlayedTrackItemViewFragment.getInitializationUrl(post, -1, null), R.id.frameParentHolder, Pair(
                    Pair(R.anim.scale_in, 0), null), null)
            FeedPostDataType.CHART,
            FeedPostDataType.CHART_WITH_COVER        -> AppRoutingManager.instance.addFragmentToNavigationStack(FeedChartItemViewFragment.getInitializationUrl(post, -1, null), R.id.frameParentHolder, Pair(
                    Pair(R.anim.scale_in, 0), null), null)
            else -> {}
        }
    }
}
