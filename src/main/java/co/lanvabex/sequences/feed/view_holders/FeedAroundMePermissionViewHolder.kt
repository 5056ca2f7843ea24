/*
 * Turns a feed row into a location-permission prompt: the whole row and its action button both
 * call feedAroundMeGrantPermissionClicked, and bind relabels the button with the GPS permission
 * text.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View

import co.lanvabex.R
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

/**
 * Around-me row shown while the location permission is missing: its button asks the delegate to request it.
 */
class FeedAroundMePermissionViewHolder(
    view: View,
    context: Context,
    viewModel: FeedViewModel,
    delegate: FeedAdapter.FeedItemDelegate? = null
) : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    init {
        // The base class's init runs first, so these listeners replace the base item and action
        // listeners; the comment and share buttons keep the base ones.
        val grantPermissionListener = View.OnClickListener {
            this.delegate?.feedAroundMeGrantPermissionClicked()
        }

        itemView.setOnClickListener(grantPermissionListener)
        postActionButton?.setOnClickListener(grantPermissionListener)
    }

    override fun bind(item: FeedPost) {
        super.bind(item)

        postActionButton?.text = context.getString(R.string.permission_gps_action)
    }

    interface FeedAroundMePermissionDelegate {
        fun feedAroundMeGrantPermissionClicked()
    }
}
