/*
 * Acts as the around-me feed adapter's track delegate: it opens a playlist-add bottom sheet for
 * the given track.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View

import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.models.Track

class FeedAroundMeItemViewFragmentOnViewCreatedInlinedWithLambda1(
    private val view: View,
    private val fragment: FeedAroundMeItemViewFragment
) :
    FeedAroundMeItemViewAdapter.FeedAroundMeTrackDelegate {

    override fun showAddToPlaylistDialog(track: Track) {
        // Throws if the view has no context, shows nothing when no sheet is created, and prefers
        // the fragment's own manager over its child manager.
        BottomFragmentSheet.createWithType(
            view.context ?: throw NullPointerException(),
            BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD,
            track
        )?.show(
            (fragment.fragmentManager ?: fragment.childFragmentManager),
            "BOTTOM_FRAGMENT_SHEET_TAG"
        )
    }
}
