/*
 * Suspends for one second, then re-enables the held image view.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class BaseFeedItemViewFragmentInitializeActionListenersClosure1x1x1(private val view: ImageView) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // delay suspends without blocking the thread, so cancelling the scope during this second
        // leaves the view disabled.
        delay(1000)
        view.isEnabled = true
    }
}
