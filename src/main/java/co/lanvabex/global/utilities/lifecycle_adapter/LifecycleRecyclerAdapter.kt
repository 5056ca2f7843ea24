/*
 * Adds the same attach and detach hooks as the paged adapter, but on a plain RecyclerView adapter
 * whose items and holders the subclass supplies.
 */
package co.lanvabex.global.utilities.lifecycle_adapter

abstract class LifecycleRecyclerAdapter<T: androidx.recyclerview.widget.RecyclerView.ViewHolder>: androidx.recyclerview.widget.RecyclerView.Adapter<T>() {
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
        // This mirrors onAppear above: only a holder whose view is leaving the window gets
        // onDisappear.
        if(holder is LifecycleViewHolder){
            holder.onDisappear()
        }
    }
}
