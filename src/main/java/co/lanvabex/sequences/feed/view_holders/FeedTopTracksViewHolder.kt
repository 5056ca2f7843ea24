/*
 * Binds a top-tracks feed post into a horizontal FeedTopTracksAdapter built from the post's
 * generatedData. It also adds the track list and the data container to the base holder's
 * shared-element map, naming each view from a per-position format so transitions match the right
 * row.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.models.FeedPost
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

class FeedTopTracksViewHolder(
    view: View,
    context: Context,
    viewModel: FeedViewModel,
    delegate: FeedAdapter.FeedItemDelegate? = null
) : BaseFeedItemViewHolder(view, context, viewModel, delegate)
{
    private val tracksRecycler: RecyclerView = view.findViewById(R.id.tracksRecycler)
    private var dataContainer: ConstraintLayout = view.findViewById(R.id.dataContainer)

    private lateinit var tracksAdapter: FeedTopTracksAdapter

    override fun bind(item: FeedPost) {
        super.bind(item)

        (item.generatedData as List<Track?>?)?.let {
            tracksAdapter = FeedTopTracksAdapter(context, viewModel, it.filterNotNull().toMutableList())

            tracksRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            tracksRecycler.adapter = tracksAdapter
        }

    }

    /**
     * Transition names are assigned here, at call time, so each is unique per position. For
     * example, position 3 gives "transition_3_recycler". If the base returns null, the names are
     * still set but nothing is added, and null is returned.
     */
    override fun getTransitionSharedElements(position: Int): MutableMap<String, Pair<String, View>>? {
        val sharedElements = super.getTransitionSharedElements(position)

        tracksRecycler.transitionName = transitionFormatRecycler.format(position)
        dataContainer.transitionName = transitionFormatDataContainer.format(position)

        // Each entry pairs the transitionName assigned just above with its view, stored under a
        // fixed key alongside whatever the base put in.
        sharedElements?.let {
            it.put("keyTransitionRecycler", Pair(
                tracksRecycler.transitionName,
                tracksRecycler
            ))
            it.put("keyTransitionDataContainer", Pair(
                dataContainer.transitionName,
                dataContainer
            ))
        }

        return sharedElements
    }

    /**
     * Public constants, so the same %d patterns can be formatted elsewhere for the matching
     * position.
     */
    companion object {
        const val transitionFormatDataContainer = "transition_%d_dataContainer"
        const val transitionFormatRecycler = "transition_%d_recycler"
    }
}
