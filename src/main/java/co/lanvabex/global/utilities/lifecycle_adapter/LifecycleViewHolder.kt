/*
 * Runs a LifecycleRegistry inside a RecyclerView ViewHolder so lifecycle-aware observers follow
 * the holder's appearance. It starts INITIALIZED, onAppear raises it to STARTED, onDisappear
 * lowers it to CREATED, and destroyLifecycle ends it. Overrides must call super or the state stops
 * moving.
 */
package co.lanvabex.global.utilities.lifecycle_adapter

import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Deal with lifecycle based on ViewHolder presence inside the RV
 */
abstract class LifecycleViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView),
    LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycleRegistry.markState(Lifecycle.State.INITIALIZED)
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    open fun onAppear() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED)
        lifecycleRegistry.markState(Lifecycle.State.STARTED)
    }

    /**
     * From STARTED this sends ON_STOP, but observers stay registered for the next onAppear.
     */
    open fun onDisappear() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED)
    }

    /**
     * DESTROYED is final, so the holder cannot be reused after this call.
     */
    open fun destroyLifecycle() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED)
    }
}
