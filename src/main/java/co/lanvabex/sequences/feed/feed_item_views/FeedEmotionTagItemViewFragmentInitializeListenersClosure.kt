/*
 * Click listener that builds and shows the share option sheet for the fragment's track emotion
 * item. The title is always set, and the description and header image come from the track when
 * there is one. It adds an add-to-playlist action, then the fragment's default share actions, and
 * shows the sheet last so that every action is already in place.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.models.TrackEmotion

class FeedEmotionTagItemViewFragmentInitializeListenersClosure(private val fragment: FeedEmotionTagItemViewFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val bottomOptionSheet = BottomOptionSheet()
        bottomOptionSheet.setSheetTitle(fragment.getString(R.string.feed_item_share_option_title))
        (fragment.data.generatedData as TrackEmotion?)?.let {
            it.track?.let { track ->
                bottomOptionSheet.setSheetDescription(track.fullTrackName)
                bottomOptionSheet.setSheetHeaderImageUrl(track.artworkUrl)
            }
        }

        bottomOptionSheet.addAction(
            fragment.getString(R.string.feed_item_share_option_add_to_playlist),
            R.drawable.icon_option_add_to_playlist
        ) {
            // The track is read again when the action runs rather than when the sheet is built,
            // and it may be null.
            val bottomFragmentSheet = BottomFragmentSheet.createWithType(
                fragment.context!!,
                BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD,
                (fragment.data.generatedData as TrackEmotion?)?.track
            )
            // createWithType can return null, and then nothing is shown; a null fragmentManager
            // falls back to the child manager.
            bottomFragmentSheet?.show(fragment.fragmentManager ?: fragment.childFragmentManager,
                "BOTTOM_FRAGMENT_SHEET_TAG"
            )
        }

        fragment.setDefaultBottomSheetShareActions(bottomOptionSheet)

        bottomOptionSheet.show(fragment.fragmentManager ?: fragment.childFragmentManager,
            "BOTTOM_OPTION_SHEET_TAG"
        )
    }
}
