/*
 * Gives every feed row the same tap handling. bind only stores the post, and the listeners set up
 * at construction read that stored post at tap time, so a tap before the first bind does nothing.
 * Each of the four listeners calls its own delegate method with the position, the post and the map
 * built by getTransitionSharedElements, which subclasses extend with their own views.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View
import android.widget.TextView

import co.lanvabex.R
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleViewHolder
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

/**
 * Base of every feed row: keeps the bound post and forwards the row's taps (item, action, comments, share)
 * to the feed delegate together with the views shared with the detail screen.
 */
abstract class BaseFeedItemViewHolder(
    view: View,
    val context: Context,
    val viewModel: FeedViewModel,
    val delegate: FeedAdapter.FeedItemDelegate? = null
) : LifecycleViewHolder(view) {

    // The post this row shows (last bound)
    var feedPost: FeedPost? = null

    // Action views of the row (not every row has them)
    val postActionButton: TextView? = view.findViewById(R.id.postAction)
    private val postCommentButton: View? = view.findViewById(R.id.postActionComment)
    private val postShareButton: View? = view.findViewById(R.id.postActionShare)
    private val postActionsContainer: View? = view.findViewById(R.id.postActionsContainer)

    init {
        // adapterPosition is read at tap time and can be RecyclerView.NO_POSITION (-1) while the
        // row is being removed; it is passed on unchanged. A null delegate makes every tap a
        // no-op. The empty-map fallback matters only for an override that returns null.
        itemView.setOnClickListener {
            feedPost?.let { post ->
                delegate?.itemSelected(adapterPosition, post, getTransitionSharedElements(adapterPosition) ?: mutableMapOf())
            }
        }

        postActionButton?.setOnClickListener {
            feedPost?.let { post ->
                delegate?.itemActionClicked(adapterPosition, post, getTransitionSharedElements(adapterPosition) ?: mutableMapOf())
            }
        }

        postCommentButton?.setOnClickListener {
            feedPost?.let { post ->
                delegate?.itemCommentsClicked(adapterPosition, post, getTransitionSharedElements(adapterPosition) ?: mutableMapOf())
            }
        }

        postShareButton?.setOnClickListener {
            feedPost?.let { post ->
                delegate?.itemShareClicked(adapterPosition, post, getTransitionSharedElements(adapterPosition) ?: mutableMapOf())
            }
        }
    }

    open fun bind(item: FeedPost) {
        feedPost = item
    }

    /**
     * Transition names are set at tap time from the position. For example, position 3 names the
     * container "transition_3_actionContainer" and maps it under "keyTransitionActionContainer".
     * Rows without the container get an empty map, which overrides then add to.
     */
    open fun getTransitionSharedElements(position: Int): MutableMap<String, Pair<String, View>>? {
        val transitionSharedElements = mutableMapOf<String, Pair<String, View>>()

        postActionsContainer?.let { container ->
            container.transitionName = String.format(transitionFormatActionContainer, position)
            transitionSharedElements["keyTransitionActionContainer"] = Pair(container.transitionName, container)
        }

        return transitionSharedElements
    }

    companion object {
        const val transitionFormatActionContainer = "transition_%d_actionContainer"
    }
}
