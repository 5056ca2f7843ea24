/*
 * Pulls a track out of a feed post according to its data type. It then opens the same
 * add-to-playlist sheet for that track.
 */
package co.lanvabex.sequences.main

import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Track
import co.lanvabex.models.TrackEmotion

internal class MainActivityHandleDataShareInlinedLetLambda6(
    private val postType: FeedPostDataType,
    private val post: FeedPost,
    private val activity: MainActivity,
    private val bottomSheetOptions: BottomOptionSheet
) : (() -> Unit) {
    override fun invoke() {
        // RECENTLY_PLAYED_TRACK and TRACK_LIKE hold the Track directly. EMOTION_TAG wraps it in
        // TrackEmotion, and PANEL_CONTENT_MUSIC nests it in PanelContentMusic.generatedData. A
        // nullable cast lets null through but throws ClassCastException when the data is a
        // different non-null type.
        val track = when (postType) {
            FeedPostDataType.RECENTLY_PLAYED_TRACK,
            FeedPostDataType.TRACK_LIKE -> post.generatedData as Track?
            FeedPostDataType.EMOTION_TAG -> (post.generatedData as TrackEmotion?)?.track
            FeedPostDataType.PANEL_CONTENT_MUSIC -> (post.generatedData as PanelContentMusic?)?.generatedData as Track?
            else -> null
        }

        // Other post types, or a missing track, leave track null, so no sheet opens. A null result
        // from createWithType also skips show.
        track?.apply {
            BottomFragmentSheet.createWithType(
                activity,
                BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD,
                this
            )?.apply {
                show(this@MainActivityHandleDataShareInlinedLetLambda6.activity.supportFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")
            }
        }
    }
}
