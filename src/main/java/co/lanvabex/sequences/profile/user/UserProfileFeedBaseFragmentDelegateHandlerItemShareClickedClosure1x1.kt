/*
 * Opens the add-to-playlist bottom sheet for the track behind a shared feed post. A null data
 * type, a type without a track, or a null value along the way ends the call without showing
 * anything.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Track
import co.lanvabex.models.TrackEmotion

class UserProfileFeedBaseFragmentDelegateHandlerItemShareClickedClosure1x1(private val handler: DelegateHandler,
                                                                          private val selectedPostDataType: FeedPostDataType?,
                                                                          private val post: FeedPost)
    : () -> Unit {

    override fun invoke() {
        (when(selectedPostDataType) {
            // Track posts hold the track directly, panel posts wrap it one level deeper, and
            // emotion tags keep it in their track field.
            FeedPostDataType.RECENTLY_PLAYED_TRACK, FeedPostDataType.TRACK_LIKE ->
                post.generatedData as Track?

            FeedPostDataType.PANEL_CONTENT_MUSIC ->
                (post.generatedData as PanelContentMusic?)?.generatedData as Track?

            FeedPostDataType.EMOTION_TAG ->
                (post.generatedData as TrackEmotion?)?.track

            else -> null
        })?.let {
            // createWithType may return null, and then no sheet is shown.
            BottomFragmentSheet.createWithType(handler.fragment.context!!,
                                               BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD,
                                               it)?.also {
                // Falls back to childFragmentManager when fragmentManager is null.
                it.show(handler.fragment.fragmentManager ?: handler.fragment
                                                                   .childFragmentManager,
                        "BOTTOM_FRAGMENT_SHEET_TAG")
            }
        }
    }
}
