/*
 * Adapter delegate that opens a playlist-add bottom sheet for a track when a row asks to add it to
 * a playlist.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.models.Track

class FeedFeelLikeItemViewFragmentOnViewCreatedInlinedWithLambda1 internal constructor(private val view: View, private val fragment: FeedFeelLikeItemViewFragment) : FeedFeelLikeItemViewAdapter.FeelLikeTrackItemDelegate {
    override fun showAddToPlaylistDialog(track: Track) {
        // The sheet is shown on the fragment's fragmentManager, or on childFragmentManager when
        // that is null. If createWithType returns null, nothing is shown.
        BottomFragmentSheet.createWithType(
                this@FeedFeelLikeItemViewFragmentOnViewCreatedInlinedWithLambda1.view.context!!,
                BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD,
                track)?.show(fragment.fragmentManager ?: fragment.childFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")
    }
}
