/*
 * Reacts to each network loading state of the feed by passing it to the adapter and then updating
 * the screen. It fades in the refresh layout and stops the refresh spinner after two seconds when
 * loading failed or items exist. It also shows or hides the network error container. That
 * container appears only when loading has stopped, the network is down or the load failed, and the
 * paged list has nothing loaded.
 */
package co.lanvabex.sequences.feed

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.lanvabex.R
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.global.NetworkLoadingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedFragmentInitializeFeedClosure4(private val fragment: FeedFragment) : Observer<NetworkLoadingState> {
    override fun onChanged(networkLoadingState: NetworkLoadingState?) {

        // The adapter receives every state before any view changes, and the `!!` throws if the
        // LiveData emits null.
        fragment.feedAdapter.setLoadingState(networkLoadingState!!)

        // The fade-in runs only while the layout is still GONE, so it happens once; RUNNING_FIRST
        // also passes this test.
        if(fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).visibility == View.GONE &&
            networkLoadingState.status != NetworkLoadingState.Status.RUNNING) {
            // Alpha is zeroed before the layout becomes visible so the 500 ms delayed, 500 ms fade
            // starts from transparent rather than flashing in.
            fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).alpha = 0f
            fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout).visibility = View.VISIBLE

            fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)
                .animate().setStartDelay(500)
                .setDuration(500).alpha(1f)
                .start()
        } else if(networkLoadingState.status == NetworkLoadingState.Status.EMPTY) {

        }
        if(networkLoadingState.status == NetworkLoadingState.Status.FAILED
            || fragment.feedAdapter.itemCount > 0) {
            GlobalScope.launch(
                Dispatchers.Main
            ) {
                // The spinner stays up for two seconds, and the view is looked up again afterwards
                // because the fragment's view may be gone by then.
                delay(2000L)
                if (fragment.view?.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout) != null) {
                    val feedRefreshLayout: SwipeRefreshLayout =
                        fragment.view!!.findViewById(R.id.feedRefreshLayout)
                    feedRefreshLayout.isRefreshing = false
                }
            }
        }

        if(networkLoadingState.status != NetworkLoadingState.Status.RUNNING &&
            networkLoadingState.status != NetworkLoadingState.Status.RUNNING_FIRST) {

            // The error container is hidden only when the device reports a network and the status
            // is not FAILED.
            if(RESTManager.instance
                    .isNetworkAvailable(fragment.context!!) &&
                networkLoadingState.status != NetworkLoadingState.Status.FAILED) {

                fragment.view!!.findViewById<ConstraintLayout>(R.id.networkErrorContainer)
                    .visibility = View.GONE
            } else {
                // A null list, or one with loaded items, leaves the container's visibility as it
                // was.
                val feedPosts = fragment.viewModel
                    .feedPostsLiveData.value as PagedList<FeedPost>?

                // show the network error only when there is nothing loaded to display
                if (feedPosts != null && feedPosts.snapshot()?.size == 0) {
                    fragment.view!!.findViewById<ConstraintLayout>(R.id.networkErrorContainer)
                        .visibility = View.VISIBLE
                }
            }
        } else {
            // While RUNNING or RUNNING_FIRST, the error container is always hidden.
            fragment.view!!.findViewById<ConstraintLayout>(R.id.networkErrorContainer)
                .visibility = View.GONE
        }
    }
}
