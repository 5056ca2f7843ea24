package co.lanvabex.sequences.alerts

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lanvabex.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Stops the refresh indicator after a short delay, if the layout is still there
class AlertsFragmentInitializeDataClosure3x3(private val parent: AlertsFragmentInitializeDataClosure3) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Waits 2000 ms. A null view after the wait means the view was destroyed, and nothing
        // changes.
        delay(2000)

        parent.fragment.view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            ?.isRefreshing = false
    }
}
