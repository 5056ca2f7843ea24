/*
 * Waits two seconds inside the calling coroutine, then clears the refreshing state of the
 * fragment's SwipeRefreshLayout, reaching the fragment through the observer.
 */
package co.lanvabex.sequences.profile.user.follow_data

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lanvabex.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class UserProfileFollowFragmentInitializeDataClosure3x2(
    private val observer: UserProfileFollowFragmentInitializeDataClosure3
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // hide the refresh spinner after two seconds
        delay(2000)

        // The view may be gone after the delay; this check keeps requireView from throwing.
        if (observer.fragment.view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout) != null)
            observer.fragment.requireView().findViewById<SwipeRefreshLayout>(R.id
                .refreshLayout)
                .isRefreshing = false
    }
}
