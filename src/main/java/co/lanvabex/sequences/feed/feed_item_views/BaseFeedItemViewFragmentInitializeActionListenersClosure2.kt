/*
 * Singleton Throwable handler that prints each received error's stack trace to standard error.
 */
package co.lanvabex.sequences.feed.feed_item_views

internal object BaseFeedItemViewFragmentInitializeActionListenersClosure2 : (Throwable) -> Unit {
    override fun invoke(t: Throwable) = t.printStackTrace()
}
