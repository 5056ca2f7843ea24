/*
 * Shows a user's liked posts as a swipe-to-refresh feed inside a profile screen. onViewCreated
 * points the feed view model at the PROFILE_LIKES feed for this user, sets up the recycler, hides
 * the refresh layout and then calls initializeFeed. initializeFeed adds pull-to-refresh, then
 * watches the network loading state to fade the list in or out, stop the spinner and show or hide
 * the network error overlay. It also hooks up the retry button. Every step looks views up through
 * requireView or view, so it only works once the layout has been inflated.
 */
package co.lanvabex.sequences.profile.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.lanvabex.R
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.models.global.NetworkLoadingState
import co.lanvabex.sequences.feed.FeedViewModel
import co.lanvabex.sequences.feed.helper_views.FeedLayoutManagerWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserProfileLikesSubFragment : UserProfileFeedBaseFragment(), UserProfileFragment.ScrollableSubFragment {

    companion object : RoutingScreenFactory {
        override var screenClass: Class<*> = UserProfileLikesSubFragment::class.java

        override var fragmentContainerId: Int? = null

        override var urlHost: String = "userProfileLikesSubFragment"

        override var arguments: MutableList<Bundle>? = null

        override var queryFormat: String? = ""

        /**
         * Puts the user id in the fragment's arguments bundle under "keyUserId", so the id is kept
         * when Android recreates the fragment from its arguments.
         */
        fun createInstance(userId: String): UserProfileLikesSubFragment {
            val subFragment = UserProfileLikesSubFragment()
            val arguments = Bundle()
            arguments.putString("keyUserId", userId)
            subFragment.arguments = arguments
            return subFragment
        }
    }

    override fun initializeFeed() {
        super.initializeFeed()

        val feedRefreshLayout: SwipeRefreshLayout = requireView().findViewById(R.id.feedRefreshLayout)
        feedRefreshLayout.setOnRefreshListener {
            try {
                // A null refreshing flag counts as not refreshing, so the first pull still starts
                // a fetch, while a pull during a running refresh is ignored.
                if (feedViewModel.isRefreshingFeed.value != true) {
                    feedViewModel.refreshFeed()
                }
            } catch (e: UninitializedPropertyAccessException) {
                e.printStackTrace()
                // if the feedViewModel or even the isRefreshingFeed has not yet been initialized at a fetch has not yet been started
            }
        }

        val liveDataValue = feedViewModel.feedPostsLiveData.value
        // When the view model already holds a non-empty post list and is not refreshing, the
        // spinner is switched off after a 2 second delay.
        if(liveDataValue != null && feedViewModel.isRefreshingFeed.value == false){
            if(!liveDataValue.isNullOrEmpty()){
                GlobalScope.launch(Dispatchers.Main) {
                    delay(2_000)
                    // view is read again after the delay, so nothing happens if the view was
                    // destroyed in the meantime.
                    view?.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)?.isRefreshing = false
                }
            }
        }

        /*
        Observe the state of the network call, AND when there are no posts, show a placeholder.
         */
        feedViewModel.networkLoadingState.observe(viewLifecycleOwner, Observer {
            val feedRefreshLayoutVisibility = requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)
            // The layout starts out GONE (see onViewCreated). The first state that is not RUNNING
            // resets alpha to 0, makes it visible and fades it to 1 over 500 ms after a 500 ms
            // delay.
            if(feedRefreshLayoutVisibility.visibility == View.GONE && it.status != NetworkLoadingState.Status.RUNNING){
                requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).alpha = 0f
                requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).visibility = View.VISIBLE
                requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)
                    .animate()
                    .setStartDelay(500)
                    .setDuration(500)
                    .alpha(1f)
                    .start()
            }else{
                // An EMPTY state while the list is visible fades it out over 500 ms and then sets
                // it GONE. That puts it back in the fade-in branch for the next state that is not
                // RUNNING.
                if(it.status == NetworkLoadingState.Status.EMPTY){
                    requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)
                        .animate()
                        .setStartDelay(0)
                        .setDuration(500)
                        .alpha(0f)
                        .withEndAction {
                            view?.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)?.visibility = View.GONE
                        }
                        .start()
                }
            }

            // The spinner is only cleared, 2 seconds later, on failure or once the adapter has
            // items. In every other case it keeps spinning.
            if(it.status == NetworkLoadingState.Status.FAILED || feedAdapter.itemCount > 0){
                GlobalScope.launch(Dispatchers.Main) {
                    delay(2_000)
                    view?.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)?.isRefreshing = false
                }
            }

            // show the error screen ONLY if the user goes to no-network screen and the post list is empty.
            if(it.status != NetworkLoadingState.Status.RUNNING){
                // The overlay is hidden when the network is available and the load did not fail.
                // Otherwise it is shown only if the post snapshot exists and is empty, and it is
                // left as it is when posts are present. context!! requires the fragment to be
                // attached.
                if(RESTManager.instance.isNetworkAvailable(context!!) && it.status != NetworkLoadingState.Status.FAILED){
                    requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility = View.GONE
                }else{
                    val posts = feedViewModel.feedPostsLiveData.value?.snapshot()
                    if(posts != null && posts.size == 0){
                        requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility = View.VISIBLE
                    }
                }
            }else{
                // While a load is RUNNING, the overlay always stays hidden.
                requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility = View.GONE
            }
        })

        /*
        Also initialize the network error screen controls
        That screen can be seen as an overlay in case something happened
         */
        requireView().findViewById<TextView>(R.id.retryLoadButton).setOnClickListener {
            // Hides the overlay before refreshing and turns the spinner on by hand, because a
            // retry does not come from a pull gesture.
            requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility = View.GONE
            feedViewModel.refreshFeed()
            requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).isRefreshing = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile_likes, container, false)
    }

    /*
    init most ui elements
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The feed type is set before initializeFeed runs at the end of this method.
        feedViewModel.feedType = FeedViewModel.FeedType.PROFILE_LIKES.withUserId(userId)

        requireView().findViewById<RecyclerView>(R.id.feedRecycler).layoutManager = FeedLayoutManagerWrapper(context!!, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.feedRecycler).adapter = feedAdapter
        (requireView().findViewById<RecyclerView>(R.id.feedRecycler).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        // Stays hidden until the first loading state that is not RUNNING fades it in.
        requireView().findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).visibility = View.GONE
        initializeFeed()
    }

    /*
    reset the scroll to the top
     */
    override fun resetScroll() {
        // Scrolls the list smoothly back to the first item.
        requireView().findViewById<RecyclerView>(R.id.feedRecycler).smoothScrollToPosition(0)
    }
}
