/*
 * Passes each network loading state to the users adapter, then updates the fragment's refresh
 * layout and network error container. The refresh layout fades in after the first finished load
 * and fades out on EMPTY. The error container shows only when loading has stopped, the network is
 * unavailable or the load failed, and the list holds no users.
 */
package co.lanvabex.sequences.profile.user.follow_data

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lanvabex.R
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.User
import co.lanvabex.models.global.NetworkLoadingState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserProfileFollowFragmentInitializeDataClosure3(internal val fragment: UserProfileFollowFragment) : Observer<NetworkLoadingState> {
    override fun onChanged(state: NetworkLoadingState) {
        fragment.usersAdapter.setLoadingState(state)

        // Taken only while the layout is still GONE and loading has stopped, for example the first
        // EMPTY or FAILED state; alpha goes from 0 to 1 after a 500 ms delay over 500 ms.
        if (fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).visibility == View.GONE && state.status != NetworkLoadingState.Status.RUNNING) {
            fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).alpha = 0f
            fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
            fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).animate()
                .setStartDelay(500)
                .setDuration(500)
                .alpha(1f)
                .start()
        } else if (state.status == NetworkLoadingState.Status.EMPTY) {
            // Reached only when the layout is already visible, since a GONE layout with EMPTY
            // takes the branch above.
            fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).animate()
                .setStartDelay(0)
                .setDuration(500)
                .alpha(0f)
                .withEndAction(UserProfileFollowFragmentInitializeDataClosure3x1(this)).start()
        }

        // Either condition alone launches the block on the main dispatcher.
        if (state.status == NetworkLoadingState.Status.FAILED || fragment.usersAdapter.itemCount > 0) {
            GlobalScope.launch(Dispatchers.Main, block = UserProfileFollowFragmentInitializeDataClosure3x2(this))
        }

        if (state.status != NetworkLoadingState.Status.RUNNING) {
            if (RESTManager.instance.isNetworkAvailable(fragment.context!!) && state.status != NetworkLoadingState.Status.FAILED) {
                fragment.view!!.findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility = View.GONE
            } else {
                // A null list yields null rather than 0, so the container is left unchanged.
                if ((fragment.viewModel.usersLiveData.value as PagedList<User>?)?.snapshot()?.size == 0)
                    fragment.view!!.findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility = View.VISIBLE
            }
        } else {
            fragment.view!!.findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility = View.GONE
        }
    }
}
