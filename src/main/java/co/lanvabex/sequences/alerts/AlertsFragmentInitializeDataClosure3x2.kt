/*
 * Does the same as `AlertsFragmentInitializeDataClosure3x1`: it hides the refresh layout and skips
 * the step when the fragment's view is gone.
 */
package co.lanvabex.sequences.alerts

import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lanvabex.R

class AlertsFragmentInitializeDataClosure3x2(private val parent: AlertsFragmentInitializeDataClosure3) : Runnable {

    override fun run() {
        parent.fragment.view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
    }

}
