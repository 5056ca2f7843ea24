/*
 * A suspend function object that labels the around-me fragment's title and subtitle views from a
 * geocoded address, or from fixed string resources when no address was captured.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.widget.TextView

import co.lanvabex.R
import co.lanvabex.managers.LocationManager

import kotlinx.coroutines.CoroutineScope

internal class FeedAroundMeItemViewFragmentRefreshLocationStateClosure1x1(
    private val fragment: FeedAroundMeItemViewFragment,
    private val currentAddress: LocationManager.GeoCodedAddress?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        if (currentAddress != null) {
            // requireView throws if the fragment has no view, while a missing TextView is skipped.
            fragment.requireView().findViewById<TextView>(R.id.title)?.text =
                currentAddress.streetName
            fragment.requireView().findViewById<TextView>(R.id.subTitle)?.text =
                currentAddress.cityCountryValue
        } else {
            // Without an address the fallback strings are shown, and both texts become null if the
            // fragment has no context.
            fragment.requireView().findViewById<TextView>(R.id.title)?.text =
                fragment.context?.getString(R.string.feed_around_me_section_title)
            fragment.requireView().findViewById<TextView>(R.id.subTitle)?.text =
                fragment.context?.getString(R.string.feed_around_me_title)
        }
    }
}
