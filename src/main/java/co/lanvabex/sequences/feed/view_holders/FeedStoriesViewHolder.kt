/*
 * Shows a feed post's daily user posts as a horizontal list nested inside the feed row, and
 * forwards taps on a story to the feed's item delegate. Each bind builds a new FeedStoriesAdapter
 * over the post's generatedData and attaches it together with a fresh horizontal layout manager.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.models.DailyUserPost
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

class FeedStoriesViewHolder(
    view: View,
    context: Context,
    viewModel: FeedViewModel,
    delegate: FeedAdapter.FeedItemDelegate? = null
) : BaseFeedItemViewHolder(view, context, viewModel, delegate)
{
    private val storiesRecycler: RecyclerView = view.findViewById(R.id.storiesRecycler)

    private lateinit var storiesAdapter: FeedStoriesAdapter

    override fun bind(item: FeedPost) {
        super.bind(item)

        (item.generatedData as List<DailyUserPost>?)?.let {
            storiesAdapter = FeedStoriesAdapter(context, it)
            storiesAdapter.delegate = (object: FeedStoriesAdapter.FeedDailyUserStoryDelegate{
                override fun onDailyStoryClicked(dailyPost: DailyUserPost, postIndex: Int) {
                    // feedPost is read when the tap happens, not at bind time. If it is null then,
                    // the tap is dropped. The delegate also receives this holder's adapterPosition
                    // as read at tap time.
                    feedPost?.let { post ->
                        delegate?.storyDailyPostClicked(dailyPost, postIndex, post, adapterPosition)
                    }
                }
            })

            storiesRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            storiesRecycler.adapter = storiesAdapter
        }
    }


    interface FeedStoriesDelegate {
        fun storyDailyPostClicked(story: DailyUserPost, storyIdx: Int, storiesPost: FeedPost, position: Int)
    }

    /**
     * Runs after the base constructor and removes any click listener on the row view, so only taps
     * inside the nested list reach the delegate.
     */
    init {
        itemView.setOnClickListener(null)
    }
}
