/*
 * Extends a paging list adapter so that RecyclerView's window attach and detach events reach
 * holders: a holder that is a LifecycleViewHolder gets onAppear when its view is attached and
 * onDisappear when it is detached.
 */
package co.lanvabex.global.utilities.lifecycle_adapter

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil

abstract class LifecyclePagedRecyclerAdapter<U, T: androidx.recyclerview.widget.RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<U>
) : PagedListAdapter<U, T>(diffCallback) {

    /**
     * View Holders that inherit from LifecycleViewHolder have set lifecycle states
     * @see LifecycleViewHolder
     */
    override fun onViewAttachedToWindow(holder: T) {
        super.onViewAttachedToWindow(holder)
        if(holder is LifecycleViewHolder){
            holder.onAppear()
        }
    }

    override fun onViewDetachedFromWindow(holder: T) {
        super.onViewDetachedFromWindow(holder)
        // Holders of other types are skipped, so one adapter can mix plain and lifecycle-aware
        // holders.
        if(holder is LifecycleViewHolder){
            holder.onDisappear()
        }
    }
}
