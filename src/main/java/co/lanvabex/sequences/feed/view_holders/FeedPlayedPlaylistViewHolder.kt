/*
 * Shows a played-playlist post using only the base class's binding. This holder finds no views of
 * its own and adds no transition elements.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

class FeedPlayedPlaylistViewHolder(view: View,
                                   context: Context,
                                   viewModel: FeedViewModel,
                                   delegate: FeedAdapter.FeedItemDelegate? = null) : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    /**
     * Forwards to super.bind and does nothing more.
     */
    override fun bind(item: FeedPost) {
        super.bind(item)
    }
}
