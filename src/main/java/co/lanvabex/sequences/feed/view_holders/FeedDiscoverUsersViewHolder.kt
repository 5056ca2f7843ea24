/*
 * Binds a feed post whose generated data is a list of users into a nested vertical list, and tags
 * its views for shared-element transitions. Follow taps go through the view model's discover-users
 * model and then refresh that one row. Selection taps go out to the feed delegate along with the
 * post and the feed position. A new nested adapter is built on every bind.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import co.lanvabex.R
import co.lanvabex.models.FeedPost
import co.lanvabex.models.User
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

class FeedDiscoverUsersViewHolder(view: View, context: Context, viewModel: FeedViewModel, delegate: FeedAdapter.FeedItemDelegate? = null): BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    companion object {
        /**
         * Each format takes the feed position, so position 3 gives "transition_3_sectionTitle" and
         * every row gets unique names.
         */
        const val transitionFormatSectionTitle = "transition_%d_sectionTitle"
        const val transitionFormatTitle = "transition_%d_title"
        const val transitionFormatList = "transition_%d_list"
    }

    private val sectionTitle: TextView = view.findViewById(R.id.sectionTitle)
    private val title: TextView = view.findViewById(R.id.title)
    private val usersRecycler: RecyclerView = view.findViewById(R.id.usersRecycler)
    /**
     * Only assigned in bind when generatedData is non-null.
     */
    private lateinit var usersAdapter: FeedDiscoverUsersAdapter

    interface FeedDiscoverUsersDelegate {
        fun userSelected(user: User, userIdx: Int, discoverPost: FeedPost, position: Int)
    }

    override fun bind(item: FeedPost) {
        super.bind(item)

        if (item.generatedData != null) {
            // The previous adapter is replaced, and its delegate goes with it.
            usersAdapter = FeedDiscoverUsersAdapter(context, item.generatedData as MutableList<User>)
            usersAdapter.delegate = object : FeedDiscoverUsersAdapter.DiscoverUserResultDelegate {
                override fun userFollowClicked(userIdx: Int, user: User) {
                    // The row at userIdx is redrawn only once updateFollowing calls its completion
                    // lambda.
                    viewModel.discoverUsersViewModel.updateFollowing(user) {
                        usersAdapter.updateUser(userIdx, user)
                    }
                }

                override fun userSelected(userIdx: Int, user: User) {
                    // If feedPost is null, the tap is dropped; adapterPosition is the outer feed
                    // row, not userIdx.
                    feedPost?.let{
                        delegate?.userSelected(user, userIdx, it, adapterPosition)
                    }
                }
            }

            usersRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            usersRecycler.adapter = usersAdapter

            (usersRecycler.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
    }

    override fun getTransitionSharedElements(position: Int): MutableMap<String, Pair<String, View>>? {
        val sharedElements = super.getTransitionSharedElements(position)

        // Transition names are set even when the base map is null.
        sectionTitle.transitionName = String.format(transitionFormatSectionTitle, position)
        title.transitionName = String.format(transitionFormatTitle, position)
        usersRecycler.transitionName = String.format(transitionFormatList, position)

        sharedElements?.let { se ->
            se["keyTransitionSectionTitle"] = Pair(sectionTitle.transitionName, sectionTitle)
            se["keyTransitionTitle"] = Pair(title.transitionName, title)
            se["keyTransitionList"] = Pair(usersRecycler.transitionName, usersRecycler)
        }

        return sharedElements
    }
}
