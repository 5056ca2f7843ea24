/*
 * Shows a chart's own cover in the first cover slot and hides the other two; when coverUrl is
 * empty it falls back to the playlist-cover grid of FeedChartViewHolder.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.models.Chart
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * Feed row of a chart that has its own cover (Chart.coverUrl not empty): the cover fills the grid.
 */
class FeedChartWithCoverViewHolder(
        view: View,
        context: Context,
        viewModel: FeedViewModel,
        delegate: FeedAdapter.FeedItemDelegate? = null) : FeedChartViewHolder(view, context, viewModel, delegate) {

    override fun bindCovers(chart: Chart) {
        if (chart.coverUrl.isEmpty()) {
            super.bindCovers(chart)
            return
        }

        // The row may be recycled from a fallback bind. So the gradient background is cleared and
        // slot 0 made visible again, and slots 1 and 2 are hidden so only the single cover shows.
        this.coverImageGrid.background = null
        this.coverImages[0].visibility = View.VISIBLE
        GlideApp.with(this.context)
                .load(chart.coverUrl)
                .placeholder(R.drawable.gradient_gray)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .into(this.coverImages[0])

        this.coverImages[1].visibility = View.GONE
        this.coverImages[2].visibility = View.GONE
    }
}
