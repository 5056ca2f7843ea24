/*
 * Load-failure callback that only prints the given throwable's stack trace.
 */
package co.lanvabex.sequences.feed.feed_item_views

internal object FeedChartItemViewFragmentInitializeViewsAndDataClosure1x1: (Throwable) -> Unit {
    override fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
    }
}
