/*
 * Error handler that prints the stack trace and closes the loading progress dialog without
 * touching the list.
 */
package co.lanvabex.sequences.feed

internal class FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x6(private val outer: FeedFragmentDelegateHandler, private val position: Int) : (Throwable) -> Unit {
    override operator fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
        outer.fragment.loadingProgressDialog.dismiss()
    }
}
