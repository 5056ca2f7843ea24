/*
 * Shows one user's posts inside the profile screen as a paged feed with pull-to-refresh.
 * onViewCreated points the shared feed view model at this user, attaches the adapter and layout
 * manager to the recycler, hides the refresh layout and then calls initializeFeed. initializeFeed
 * connects the swipe and retry actions to the view model's refreshFeed. It also observes the
 * network loading state to fade the list in or out, stop the spinner after a delay and show or
 * hide the network error panel. createInstance passes the user id in the fragment arguments under
 * "keyUserId".
 */
package co.lanvabex.sequences.profile.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.lanvabex.R
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.models.FeedPost
import co.lanvabex.models.global.NetworkLoadingState
import co.lanvabex.sequences.feed.FeedViewModel
import co.lanvabex.sequences.feed.helper_views.FeedLayoutManagerWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserProfilePostsSubFragment : UserProfileFeedBaseFragment(),
    UserProfileFragment.ScrollableSubFragment {
    companion object : RoutingScreenFactory {
        override var queryFormat: String? = ""
        override var fragmentContainerId: Int? = null
        override var screenClass: Class<*> =
            UserProfilePostsSubFragment::class.java
        override var arguments: MutableList<Bundle>? = null
        override var urlHost: String = "userProfilePostsSubFragment"

        /**
         * The id goes into the arguments bundle rather than a field, so it is kept when the system
         * recreates the fragment.
         */
        fun createInstance(userId: String): UserProfilePostsSubFragment {
            val newFragment = UserProfilePostsSubFragment()
            val args = Bundle()
            args.putString("keyUserId", userId)
            newFragment.arguments = args
            return newFragment
        }
    }

    override fun initializeFeed() {
        super.initializeFeed()

        requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)
            .setOnRefreshListener {
                try {
                    // A swipe during a running refresh is ignored. A null value counts as not
                    // refreshing, because the check is "!= true".
                    if (feedViewModel.isRefreshingFeed.value != true) {
                        feedViewModel.refreshFeed()
                    }
                } catch (e: UninitializedPropertyAccessException) {
                    e.printStackTrace()
                }
            }
        // The cast to Collection lets emptiness be tested without knowing the element type.
        val feedPosts = (feedViewModel.feedPostsLiveData.value as Collection<*>?)

        // "== false" also rules out a null state. The spinner is cleared only when posts are
        // already loaded and no refresh is running.
        if (feedPosts != null && feedViewModel.isRefreshingFeed.value == false) {
            if (feedPosts.isNotEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    delay(2000)
                    // The coroutine runs in GlobalScope and outlives the fragment, so the view may
                    // be gone after the 2 second delay, hence the null-safe lookup.
                    view?.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)?.apply {
                        this.isRefreshing = false
                    }
                }
            }
        }

        feedViewModel.networkLoadingState.observe(viewLifecycleOwner, Observer {
            // The first settled state while the list is hidden fades it in from alpha 0, after a
            // 500 ms delay and over 500 ms.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).visibility == View.GONE &&
                (it.status != NetworkLoadingState.Status.RUNNING)
            ) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).alpha = 0F
                requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).animate()
                    .setStartDelay(500).setDuration(500).alpha(1F).start()
            } else if (it.status == NetworkLoadingState.Status.EMPTY) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).animate()
                    .setStartDelay(0).setDuration(500)
                    .alpha(0F).withEndAction {
                        view?.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)?.visibility =
                            View.GONE
                    }.start()
            }

            // On failure, or once the adapter holds at least one item, the spinner is cleared 2
            // seconds later.
            if (
                (it.status == NetworkLoadingState.Status.FAILED) ||
                (feedAdapter.itemCount > 0)
            ) {
                GlobalScope.launch(Dispatchers.Main) {
                    delay(2000)
                    if (view?.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout) != null) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)?.isRefreshing =
                            false
                    }
                }
            }

            // The panel is shown only when loading has stopped and the device is offline or the
            // load failed. For example, an offline result with 3 posts in the snapshot leaves the
            // panel unchanged.
            if ((it.status != NetworkLoadingState.Status.RUNNING) &&
                (!RESTManager.instance
                    .isNetworkAvailable(context!!) || it.status == NetworkLoadingState.Status.FAILED)
            ) {
                // Show the network error only when no posts are loaded
                (feedViewModel.feedPostsLiveData.value as PagedList<FeedPost>?)?.snapshot()?.apply {
                    if (size == 0) {
                        requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility =
                            View.VISIBLE
                    }
                }
            } else if ((it.status == NetworkLoadingState.Status.RUNNING)) {
                // A new load, and any other settled state, hides the error panel.
                requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility =
                    View.GONE
            }
        })

        // Retry hides the panel and starts a refresh, then turns the spinner on at once. The
        // loading-state observer clears it later.
        requireView().findViewById<TextView>(R.id.retryLoadButton).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility =
                View.GONE
            feedViewModel.refreshFeed()
            requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).isRefreshing =
                true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_profile_posts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The feed type is set before initializeFeed, so any refresh started there loads this
        // user's posts.
        feedViewModel.feedType = FeedViewModel.FeedType.PROFILE_POSTS.withUserId(userId)
        requireView().findViewById<RecyclerView>(R.id.feedRecycler).layoutManager =
            FeedLayoutManagerWrapper(context!!, RecyclerView.VERTICAL, false)
        // Change animations are then turned off, so updated rows redraw in place without a
        // cross-fade.
        requireView().findViewById<RecyclerView>(R.id.feedRecycler).adapter = feedAdapter
        (requireView().findViewById<RecyclerView>(R.id.feedRecycler).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations =
            false
        requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)
            .setColorSchemeResources(R.color.colorPrimary)
        // The refresh layout starts hidden. The loading-state observer fades it in once the first
        // load settles.
        requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).visibility =
            View.GONE

        initializeFeed()
    }

    override fun resetScroll() {
        // Called by the profile screen through ScrollableSubFragment to scroll the list smoothly
        // back to the first post.
        requireView().findViewById<RecyclerView>(R.id.feedRecycler).smoothScrollToPosition(0)
    }
}
