/*
 * Binds a chart post into a row. bind returns right after storing the post when generatedData is
 * null; otherwise it fills the cover grid, the title and a meta line built from the playlist's
 * counts and duration, and resets the action button to its unselected play state. bindCovers is
 * the step FeedChartWithCoverViewHolder overrides. getTransitionSharedElements adds the cover grid
 * and the data container to the base map under names built from the position.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.models.Chart
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * Feed row of a chart (FeedPost.generatedData is a Chart): the covers of the chart's playlist, its name and meta.
 */
open class FeedChartViewHolder(
        view: View,
        context: Context,
        viewModel: FeedViewModel,
        delegate: FeedAdapter.FeedItemDelegate? = null) : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    /**
     * Exactly three slots; bindCovers fills them in order from the playlist's track covers and
     * hides the slots it has no cover for.
     */
    protected val coverImages: List<ImageView> = listOf(
            view.findViewById(R.id.coverImage1),
            view.findViewById(R.id.coverImage2),
            view.findViewById(R.id.coverImage3)
    )
    protected val coverImageGrid: ConstraintLayout = view.findViewById(R.id.coverGrid)
    private val chartTitle: TextView = view.findViewById(R.id.chartTitle)
    private val chartMeta: TextView = view.findViewById(R.id.chartMeta)
    private val dataContainer: ConstraintLayout = view.findViewById(R.id.dataContainer)

    override fun bind(item: FeedPost) {
        super.bind(item)

        val chart = item.generatedData as Chart? ?: return

        bindCovers(chart)

        this.chartTitle.text = chart.name
        // Format arguments go in this order: track count, its plural word, follower count, its
        // plural word, duration string. For example, 12 tracks picks the plural form for 12 songs.
        // The counts are converted to Int only to choose the plural. A chart with no playlist gets
        // an empty meta line.
        this.chartMeta.text = chart.playlist?.let { playlist ->
            String.format(
                    this.context.getString(R.string.feed_chart_meta_full),
                    playlist.countTracks,
                    context.resources.getQuantityString(R.plurals.song, playlist.countTracks.toInt()),
                    playlist.countFollowers,
                    context.resources.getQuantityString(R.plurals.follower, playlist.countFollowers.toInt()),
                    playlist.duration.toTimeString())
        } ?: ""

        // The row's action plays the chart
        this.postActionButton?.let { button ->
            button.isSelected = false
            button.text = button.context.getString(R.string.play)
        }
    }

    /**
     * Fill the cover grid with the covers of the chart's playlist; a gradient while there are none.
     */
    protected open fun bindCovers(chart: Chart) {
        // The gradient is the default; the first cover that loads clears it, so it stays only when
        // the playlist has no covers.
        this.coverImageGrid.background = this.context.getDrawable(R.drawable.gradient_gray)

        // Traced with two covers: slots 0 and 1 load them and slot 2 is hidden. With none: slot 0
        // shows the gradient drawable and slots 1 and 2 are hidden.
        for (i in 0 until coverImages.size) {
            val trackCovers = chart.playlist?.trackCovers
            if (trackCovers != null && trackCovers.size > i) {
                this.coverImageGrid.background = null
                // Made visible again because an earlier bind of this recycled row may have hidden
                // the slot.
                this.coverImages[i].visibility = View.VISIBLE
                GlideApp.with(this.context)
                        .load(trackCovers[i])
                        .placeholder(R.drawable.gradient_gray)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                        .into(this.coverImages[i])
            } else {
                if (i == 0) {
                    // Clearing cancels a Glide load still pending from an earlier bind, which
                    // would otherwise replace the gradient once it finished.
                    GlideApp.with(this.context).clear(this.coverImages[0])
                    this.coverImages[0].setImageResource(R.drawable.gradient_gray)
                } else {
                    this.coverImages[i].visibility = View.GONE
                }
            }
        }
    }

    /**
     * Extends the base map in place. For example, position 5 names the grid
     * "transition_5_coverGrid" and the container "transition_5_dataContainer". If the base
     * returned null, the names are still set on the views but no map is returned.
     */
    override fun getTransitionSharedElements(position: Int): MutableMap<String, Pair<String, View>>? {
        val transitionSharedElements = super.getTransitionSharedElements(position)

        this.coverImageGrid.transitionName = String.format(transitionFormatCoverGrid, position)
        this.dataContainer.transitionName = String.format(transitionFormatDataContainer, position)

        transitionSharedElements?.let {
            it["keyTransitionCoverGrid"] = Pair<String, View>(this.coverImageGrid.transitionName, this.coverImageGrid)
            it["keyTransitionDataContainer"] = Pair<String, View>(this.dataContainer.transitionName, this.dataContainer)
        }

        return transitionSharedElements
    }

    companion object {
        const val transitionFormatCoverGrid = "transition_%d_coverGrid"
        const val transitionFormatDataContainer = "transition_%d_dataContainer"
    }
}
