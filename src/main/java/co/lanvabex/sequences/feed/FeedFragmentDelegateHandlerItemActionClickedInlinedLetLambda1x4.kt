/*
 * Error handler that prints the stack trace and dismisses the fragment's loading progress dialog,
 * leaving the list item unchanged.
 */
package co.lanvabex.sequences.feed

internal class FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x4(private val outer: FeedFragmentDelegateHandler, private val position: Int) : (Throwable) -> Unit {
    override operator fun invoke(followErr: Throwable) {
        followErr.printStackTrace()
        outer.fragment.loadingProgressDialog.dismiss()
    }
}
