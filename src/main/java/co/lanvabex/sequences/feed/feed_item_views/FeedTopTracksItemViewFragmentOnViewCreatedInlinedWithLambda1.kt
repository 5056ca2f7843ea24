/*
 * Opens a bottom sheet for adding the tapped top-track row's track to a playlist.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.models.Track

internal class FeedTopTracksItemViewFragmentOnViewCreatedInlinedWithLambda1(private val view: View, private val fragment: FeedTopTracksItemViewFragment): FeedTopTracksItemViewAdapter.FeedTopTrackItemDelegate {

    override fun showAddToPlaylistDialog(track: Track) {
        val bottomSheet = BottomFragmentSheet.createWithType(view.context!!, BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD, track)

        // Nothing is shown if no sheet was created; the fragment's manager is used, or its child
        // manager when that is null.
        bottomSheet?.show(fragment.fragmentManager ?: fragment.childFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")
    }
}
