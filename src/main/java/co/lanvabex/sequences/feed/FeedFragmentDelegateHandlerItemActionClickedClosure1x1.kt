/*
 * Handles a load failure by printing the stack trace and dismissing the fragment's loading
 * progress dialog.
 */
package co.lanvabex.sequences.feed

internal class FeedFragmentDelegateHandlerItemActionClickedClosure1x1(private val outer: FeedFragmentDelegateHandler) : (Throwable) -> Unit {
    override operator fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
        outer.fragment.loadingProgressDialog.dismiss()
    }
}
