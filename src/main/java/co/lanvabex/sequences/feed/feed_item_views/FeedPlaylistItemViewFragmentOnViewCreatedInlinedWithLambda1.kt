/*
 * Delegate that opens a bottom sheet for adding the given track to a playlist, hosted by the
 * fragment's manager.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.models.Track

class FeedPlaylistItemViewFragmentOnViewCreatedInlinedWithLambda1 internal constructor(val view: View, val fragment: FeedPlaylistItemViewFragment) : FeedPlaylistItemViewAdapter.FeedPlaylistItemDelegate {
    override fun showAddToPlaylistDialog(track: Track) {
        val context = this.view.context!!
        val bottomSheet = BottomFragmentSheet.createWithType(context, BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD, track)
        val fragmentManager = this.fragment.fragmentManager ?: this.fragment.childFragmentManager
        // If createWithType returns null, nothing is shown; the tag names the sheet within the
        // manager.
        bottomSheet?.show(fragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")
    }
}
