/*
 * Opens a bottom sheet for adding the given track to a playlist, using the handler's fragment
 * context, which must be non-null. When createWithType returns null nothing is shown. Otherwise
 * the sheet is shown under a fixed tag on the fragment's fragmentManager, falling back to its
 * childFragmentManager when that is null.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.models.Track

class FeedFragmentDelegateHandlerItemShareClickedInlinedLetLambda1x1(private val track: Track, private val handler: FeedDelegateHandler, private val bottomOptionSheet: BottomOptionSheet) : () -> Unit {

    override fun invoke()
    {
        BottomFragmentSheet.createWithType(
                handler.fragment.context!!, BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD, track)?.show(
                handler.fragment.fragmentManager
                        ?: handler.fragment.childFragmentManager,
                "BOTTOM_FRAGMENT_SHEET_TAG")
    }
}
