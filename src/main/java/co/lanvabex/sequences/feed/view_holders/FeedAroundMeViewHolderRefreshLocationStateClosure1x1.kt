/*
 * Suspending function object that fills the location name and description labels of the holder
 * reached through the closure, using the captured address or string resources when it is null.
 */
package co.lanvabex.sequences.feed.view_holders

import co.lanvabex.R
import co.lanvabex.managers.LocationManager

import kotlinx.coroutines.CoroutineScope

// Shows the geocoded address, or the default section texts when there is none
internal class FeedAroundMeViewHolderRefreshLocationStateClosure1x1(
    private val closure: FeedAroundMeViewHolderRefreshLocationStateClosure,
    private val currentAddress: LocationManager.GeoCodedAddress?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val holder = closure.holder
        // The let lambda ends in an assignment and so yields Unit, never null; the run branch
        // therefore runs only when currentAddress is null.
        currentAddress?.let {
            holder.locationName.text = it.streetName
            holder.locationDescription.text = it.cityCountryValue
        } ?: run {
            holder.locationName.text = holder.context.getString(R.string.feed_around_me_section_title)
            holder.locationDescription.text = holder.context.getString(R.string.feed_around_me_title)
        }
    }
}
