/*
 * Handles the follow button on a user row by sending the alert's user to the adapter's delegate.
 * Nothing happens when the row has no alert or the alert has no user.
 */
package co.lanvabex.sequences.alerts

import android.view.View

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AlertsAdapterUserViewHolderClosure constructor(private val holder: AlertsAdapter.UserViewHolder): View.OnClickListener {
    override fun onClick(view: View?) {
        val alert = holder.adapter.getItem(holder.adapterPosition) ?: return
        val user = alert.user ?: return
        // The button is disabled before the delegate is told, so quick repeat taps are not
        // forwarded during the one-second pause.
        holder.followUser.isEnabled = false
        holder.adapter.delegate?.userFollowClicked(holder.adapterPosition, user)
        // Re-enable the follow button after a short pause
        GlobalScope.launch(Dispatchers.Main) {
            delay(1000)
            holder.followUser.isEnabled = true
        }
    }
}
