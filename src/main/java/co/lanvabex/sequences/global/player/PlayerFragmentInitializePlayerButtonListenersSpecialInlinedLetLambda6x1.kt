/*
 * Opens a playlist-add BottomFragmentSheet for the given track, built with the fragment's context.
 * It is shown on the fragment manager, or on the child fragment manager if that is null, and a
 * null sheet is simply not shown.
 */
package co.lanvabex.sequences.global.player

import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.models.Track

internal class PlayerFragmentInitializePlayerButtonListenersSpecialInlinedLetLambda6x1(private val playingTrack: Track, private val fragment: PlayerFragment, private val bottomSheetOptions: BottomOptionSheet): Function0<Unit> {
    override fun invoke() {
        BottomFragmentSheet.createWithType(fragment.context!!, BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD, playingTrack)
            ?.show(
                fragment.fragmentManager ?: fragment.childFragmentManager,
                "BOTTOM_FRAGMENT_SHEET_TAG"
            )
    }
}
