/*
 * Error callback that prints a load failure's stack trace and nothing more.
 */
package co.lanvabex.sequences.feed.feed_item_views

object FeedJust4MeItemViewFragmentInitializeViewsAndDataClosure : (Throwable) -> Unit {
    override fun invoke(loadErr: Throwable) {
        loadErr.printStackTrace()
    }
}
