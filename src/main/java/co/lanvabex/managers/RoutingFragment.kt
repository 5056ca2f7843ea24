/*
 * Base fragment that loads its arguments during creation and offers optional back-stack hooks and
 * a result callback that subclasses may override or set.
 */
package co.lanvabex.managers

import android.os.Bundle

import androidx.fragment.app.Fragment

abstract class RoutingFragment() : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after the superclass onCreate, so subclasses read their arguments before any view
        // is created.
        initializeFromArguments()
    }

    // region abstract methods
    abstract fun initializeFromArguments()
    // endregion

    // region open methods
    open fun onAddedToBackStack() {

    }

    open fun onReturnedFromBackStack() {

    }
    // endregion

    var resultDelegate: ((Bundle?) -> Unit)? = null
}
