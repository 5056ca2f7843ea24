/*
 * Callback with no arguments that opens a bottom sheet for adding the post's generated data to a
 * playlist, reaching the fragment through the outer object.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet

internal class FeedLikedTrackItemViewFragmentInitializeListenersClosure2x2(
        private val outer: FeedLikedTrackItemViewFragmentInitializeListenersClosure2) : () -> Unit {
    override fun invoke() {
        val fragment = outer.fragment
        // If createWithType returns null, nothing is shown; otherwise the parent fragment manager
        // is preferred.
        BottomFragmentSheet.createWithType(
                fragment.context!!,
                BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD,
                fragment.data.generatedData)
                ?.show(fragment.fragmentManager
                        ?: fragment.childFragmentManager,
                        "BOTTOM_FRAGMENT_SHEET_TAG")
    }
}
