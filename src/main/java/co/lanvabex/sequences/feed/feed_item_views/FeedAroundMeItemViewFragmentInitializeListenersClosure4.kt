/*
 * Handles a tap on the around-me item's share control by building a BottomOptionSheet whose
 * actions depend on the current cluster selection in the view model. One selected entry offers
 * adding its track to a playlist; several entries, or none with a tag preview present, offer
 * generating a playlist. Each action keeps this listener so it can reach the fragment later.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet

class FeedAroundMeItemViewFragmentInitializeListenersClosure4(
    val fragment: FeedAroundMeItemViewFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        BottomOptionSheet().also { sheet ->
            sheet.setSheetTitle(this.fragment.getString(R.string.feed_item_share_option_title))
            // A missing selection counts as size 0, so only the tag preview can then enable the
            // create option.
            val aroundMeClusterSize = this.fragment.viewModel.aroundMeViewModel.selectedCluster.value?.size ?: 0
            if (aroundMeClusterSize == 1) {
                // If that single entry has no track, the sheet opens with its title only and no
                // action.
                this.fragment.viewModel.aroundMeViewModel.selectedCluster.value?.firstOrNull()?.track?.let { track ->
                    sheet.setSheetDescription(track.fullTrackName)
                    sheet.setSheetHeaderImageUrl(track.artworkUrl)
                    sheet.addAction(
                        this.fragment.getString(R.string.feed_item_share_option_add_to_playlist),
                        R.drawable.icon_option_add_to_playlist,
                        AddToPlaylistAction(track, this, sheet)
                    )
                }
            } else if (
                aroundMeClusterSize > 1 ||
                this.fragment.viewModel.aroundMeViewModel.aroundMeTagsPreview.value != null
            ) {
                sheet.addAction(
                    this.fragment.getString(R.string.feed_item_share_option_create_playlist),
                    R.drawable.icon_option_generate_playlist,
                    CreatePlaylistAction(
                        this,
                        aroundMeClusterSize
                    )
                )
            }
        }.show(
            this.fragment.fragmentManager ?: this.fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG"
        )
    }
}
