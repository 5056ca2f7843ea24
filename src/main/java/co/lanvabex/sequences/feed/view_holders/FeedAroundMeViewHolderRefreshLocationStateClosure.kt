package co.lanvabex.sequences.feed.view_holders

import android.location.Location

import co.lanvabex.managers.LocationManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Geocodes the location off the main thread, then shows the address on the row
internal class FeedAroundMeViewHolderRefreshLocationStateClosure(
    val holder: FeedAroundMeViewHolder,
    private val location: Location
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val locationAddress = LocationManager.instance.addressFromLocation(location)

        // Hand the resolved address back on the main thread
        scope.launch(Dispatchers.Main, block = FeedAroundMeViewHolderRefreshLocationStateClosure1x1(this, locationAddress))
    }
}
