/*
 * Handles a click on a player button by building a bottom option sheet and showing it. Track
 * actions are added only while a track is playing. The shuffle toggle is added last in every case,
 * so the sheet always has at least one action.
 */
package co.lanvabex.sequences.global.player

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.music.MusicPlayerManager

internal class PlayerFragmentInitializePlayerButtonListenersClosure6(private val fragment: PlayerFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        val sheet = BottomOptionSheet()
        sheet.sheetTitle = fragment.getString(R.string.player_extra_action_title)
        // With no now-playing track, the description, the header image and both track actions are
        // skipped.
        MusicPlayerManager.instance.nowPlayingTrack.value?.let {
            val track = it
            sheet.sheetDescription = track.fullTrackName
            sheet.sheetHeaderImageUrl = track.artworkUrl
            sheet.addAction(fragment.getString(R.string.feed_item_share_option_add_to_playlist), R.drawable.icon_option_add_to_playlist, PlayerFragmentInitializePlayerButtonListenersSpecialInlinedLetLambda6x1(track, fragment, sheet))
            // The label and icon follow the liked flag at build time, so a liked track offers
            // unlike.
            sheet.addAction(fragment.getString(if (track.isLiked) R.string.unlike else R.string.like), if (track.isLiked) R.drawable.icon_option_unlike else R.drawable.icon_option_like, PlayerFragmentInitializePlayerButtonListenersSpecialInlinedLetLambda6x2(track, fragment, sheet))
        }
        // A null player state counts as not shuffled, so shuffle is offered.
        sheet.addAction(fragment.getString(if (MusicPlayerManager.instance.currentPlayerState.value?.isShuffled == true) R.string.unshuffle else R.string.shuffle), if (MusicPlayerManager.instance.currentPlayerState.value?.isShuffled == true) R.drawable.icon_option_unshuffle else R.drawable.icon_option_shuffle) {
            MusicPlayerManager.instance.toggleShuffle()
        }
        sheet.show(fragment.fragmentManager ?: fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
    }
}
