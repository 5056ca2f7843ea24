/*
 * Passes a post row click to the adapter's delegate with the row's position and alert, skipping
 * rows without an alert.
 */
package co.lanvabex.sequences.alerts

import android.view.View

internal class AlertsAdapterPostViewHolderClosure constructor(private val holder: AlertsAdapter.PostViewHolder): View.OnClickListener {
    override fun onClick(view: View?) {
        val alert = holder.adapter.getItem(holder.adapterPosition) ?: return
        holder.adapter.delegate?.alertClicked(holder.adapterPosition, alert)
    }
}
