/*
 * Suspend block that waits two seconds and then stops the feed refresh spinner, skipping the
 * update if the fragment's view or layout is gone.
 */
package co.lanvabex.sequences.feed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.lanvabex.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class FeedFragmentInitializeFeedInlinedLetLambda1(
    private val fragment: FeedFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(2000L)
        fragment.view?.findViewById<SwipeRefreshLayout>(R.id.feedRefreshLayout)?.isRefreshing = false
    }
}
