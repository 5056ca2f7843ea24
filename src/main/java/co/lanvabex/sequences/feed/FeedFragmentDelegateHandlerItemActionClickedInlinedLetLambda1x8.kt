/*
 * Error handler for loading music panel content that prints the stack trace and dismisses the
 * loading dialog, leaving the panel item as it was.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.models.PanelContentMusic

internal class FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x8(private val music: PanelContentMusic, private val outer: FeedFragmentDelegateHandler, private val position: Int) : (Throwable) -> Unit {
    override operator fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
        outer.fragment.loadingProgressDialog.dismiss()
    }
}
