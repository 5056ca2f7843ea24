/*
 * Track-row delegate that shows a bottom sheet for adding a track to a playlist.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.models.Track

class FeedChartItemViewFragmentOnViewCreatedInlinedWithLambda1 internal constructor(private val thisWith: View, private val fragment: FeedChartItemViewFragment): FeedChartItemViewAdapter.ChartTrackItemDelegate {
    override fun showAddToPlaylistDialog(track: Track) {
        // Uses the child fragment manager when the fragment's fragmentManager is null, and shows
        // the sheet only if createWithType returns non-null.
        BottomFragmentSheet.createWithType(thisWith.context!!, BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD, track)?.show(fragment.fragmentManager ?: fragment.childFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")
    }
}
