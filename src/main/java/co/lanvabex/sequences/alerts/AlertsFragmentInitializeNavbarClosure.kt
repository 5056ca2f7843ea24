/*
 * Click listener that ignores the clicked view and passes every click to
 * AppRoutingManager.instance.backPressed().
 */
package co.lanvabex.sequences.alerts

import android.view.View

import co.lanvabex.managers.AppRoutingManager

object AlertsFragmentInitializeNavbarClosure : View.OnClickListener {
    override fun onClick(v: View) { AppRoutingManager.instance.backPressed() }
}
