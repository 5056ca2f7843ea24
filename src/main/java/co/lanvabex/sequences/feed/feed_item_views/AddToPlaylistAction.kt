/*
 * Opens the add-to-playlist bottom sheet for a single track when chosen from the option sheet; the
 * fragment and its managers are reached through the click listener that built that option.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.models.Track

class AddToPlaylistAction(
    private val selectedTrack: Track,
    private val listener: FeedAroundMeItemViewFragmentInitializeListenersClosure4,
    private val sheet: BottomOptionSheet
) : () -> Unit {
    override fun invoke() {
        // createWithType may return null, and then nothing is shown; the parent fragment manager
        // is preferred, with the child one as fallback.
        BottomFragmentSheet.createWithType(
            this.listener.fragment.context!!, BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD, this.selectedTrack
        )?.show(
                this.listener.fragment.fragmentManager ?: this.listener.fragment.childFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG"
        )
    }
}
