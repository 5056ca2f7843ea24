/*
 * Suspending callback that resolves the given location to an address through LocationManager, then
 * launches a follow-up callback in the same scope that passes the fragment and that address on.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.location.Location
import co.lanvabex.managers.LocationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FeedAroundMeItemViewFragmentRefreshLocationStateClosure(
    val fragment: FeedAroundMeItemViewFragment,
    private val location: Location
) : suspend (CoroutineScope) -> Unit {

    /**
     * The address lookup runs on whatever dispatcher the calling coroutine uses, and the follow-up
     * is launched only after it returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val locationAddress = LocationManager.instance.addressFromLocation(location)

        // Hand the resolved address back on the main thread
        scope.launch(Dispatchers.Main, block = FeedAroundMeItemViewFragmentRefreshLocationStateClosure1x1(fragment, locationAddress))
    }
}
