/*
 * Observes the alerts list's network loading state and switches the fragment's view between the
 * list, an empty placeholder, a progress bar and a network error panel. Each new state first goes
 * to the adapter, then changes what is visible. While the refresh layout is still GONE, the first
 * finished load decides between the list and the placeholder; a later EMPTY state fades the list
 * out. Emptiness is read from the snapshot of viewModel.alertsLiveData, and requireView() means
 * the fragment's view must exist whenever a state arrives.
 */
package co.lanvabex.sequences.alerts

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lanvabex.R
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Alert
import co.lanvabex.models.global.NetworkLoadingState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AlertsFragmentInitializeDataClosure3(internal val fragment: AlertsFragment) : Observer<NetworkLoadingState> {

    override fun onChanged(loadingState: NetworkLoadingState) {
        // The adapter gets the state before any visibility changes, so its rows match what the
        // rest of the method shows.
        fragment.alertsAdapter.setLoadingState(loadingState)

        val refreshLayout = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)

        // First load finished while the list is still hidden: show either the list or the empty placeholder
        if (refreshLayout.visibility == View.GONE && loadingState.status != NetworkLoadingState.Status.RUNNING) {
            // A null PagedList makes this check null rather than true, so a SUCCESS with no list
            // yet takes the else branch and fades the list in.
            if (loadingState.status == NetworkLoadingState.Status.SUCCESS && (fragment.viewModel.alertsLiveData.value as PagedList<Alert>?)?.snapshot()?.isEmpty() == true) {
                fragment.requireView().findViewById<TextView>(R.id.emptyPlaceholder).visibility = View.VISIBLE
                fragment.requireView().findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.GONE

                // Fades the list to transparent over 500 ms, starting at once, then runs
                // AlertsFragmentInitializeDataClosure3x1 with this observer.
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).animate()
                        .setStartDelay(0)
                        .setDuration(500)
                        .alpha(0.0f)
                        .withEndAction(AlertsFragmentInitializeDataClosure3x1(this))
                        .start()
            } else {
                fragment.requireView().findViewById<TextView>(R.id.emptyPlaceholder).visibility = View.GONE
                fragment.requireView().findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.VISIBLE
                // Alpha is set to 0 before the layout becomes VISIBLE, so it never appears fully
                // drawn. The fade-in waits 500 ms and lasts 500 ms, so it is fully shown at 1000
                // ms.
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).alpha = 0f

                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE

                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).animate()
                        .setStartDelay(500)
                        .setDuration(500)
                        .alpha(1.0f).start()
            }
        } else if (loadingState.status == NetworkLoadingState.Status.EMPTY) {
            // This branch runs only when the layout is already visible, because EMPTY is never
            // RUNNING. It fades the list out the same way as the first branch, but ends with
            // AlertsFragmentInitializeDataClosure3x2.
            fragment.requireView().findViewById<TextView>(R.id.emptyPlaceholder).visibility = View.VISIBLE
            fragment.requireView().findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.GONE

            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).animate()
                    .setStartDelay(0)
                    .setDuration(500)
                    .alpha(0.0f)
                    .withEndAction(AlertsFragmentInitializeDataClosure3x2(this))
                    .start()
        }

        // After a failure the placeholder is shown even if the adapter still has items.
        if (loadingState.status == NetworkLoadingState.Status.FAILED || fragment.alertsAdapter.itemCount > 0) {
            if (loadingState.status == NetworkLoadingState.Status.FAILED) {
                fragment.requireView().findViewById<TextView>(R.id.emptyPlaceholder).visibility = View.VISIBLE
            }

            GlobalScope.launch(Dispatchers.Main, block = AlertsFragmentInitializeDataClosure3x3(this))
        }

        if (loadingState.status == NetworkLoadingState.Status.RUNNING) {
            fragment.requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility = View.GONE
        } else {
            // The error panel is hidden only when the network is available and the load has not
            // failed.
            if (RESTManager.instance.isNetworkAvailable(fragment.context!!) && loadingState.status != NetworkLoadingState.Status.FAILED) {
                fragment.requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility = View.GONE
            } else {
                // Otherwise the panel is shown only when the snapshot has 0 items; a null list
                // leaves the panel as it was.
                if ((fragment.viewModel.alertsLiveData.value as PagedList<Alert>?)?.snapshot()?.size == 0) {
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.networkErrorContainer).visibility = View.VISIBLE
                }
            }
        }
    }
}
