/*
 * Hides the swipe-refresh layout of the fragment that the given observer holds, and does nothing
 * once that fragment has no view.
 */
package co.lanvabex.sequences.profile.user.follow_data

import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lanvabex.R

internal class UserProfileFollowFragmentInitializeDataClosure3x1(
    private val observer: UserProfileFollowFragmentInitializeDataClosure3
) : Runnable {
    override fun run() {
        observer.fragment.view
            ?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            ?.visibility = View.GONE
    }
}
