/*
 * Error handler that only prints the stack trace of the given load error.
 */
package co.lanvabex.sequences.feed.feed_item_views

internal object FeedFeelLikeItemViewFragmentInitializeViewsAndDataClosure: (Throwable) -> Unit {
    override fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
    }
}
