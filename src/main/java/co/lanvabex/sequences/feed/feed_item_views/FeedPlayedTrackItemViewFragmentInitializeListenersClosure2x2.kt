/*
 * Invoked as a no-argument callback, it opens a playlist-add bottom sheet for the fragment's
 * generated data.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet

internal class FeedPlayedTrackItemViewFragmentInitializeListenersClosure2x2(private var closure: FeedPlayedTrackItemViewFragmentInitializeListenersClosure2) : () -> Unit {
    override fun invoke() {
        // The context!! call throws if the fragment is detached, and a null sheet skips show. A
        // null fragmentManager falls back to childFragmentManager.
        BottomFragmentSheet.createWithType(closure.fragment.context!!, BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD, closure.fragment.data.generatedData)?.show(closure.fragment.fragmentManager ?: closure.fragment.childFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")
    }
}
