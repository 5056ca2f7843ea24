/*
 * Opens the player's share menu: it logs a share event, then builds a BottomOptionSheet titled
 * with the share string. When a track is playing, the sheet is headed by that track's name and
 * artwork. Both actions follow the same path: show the loading dialog, ask AppManager for a
 * sharing URL by type and id, dismiss the dialog in the callback, and on a non-null result open a
 * chooser with the result's id formatted into Globals.shareItemUrlFormat. The sheet is shown on
 * the fragment manager, or on the child fragment manager when that is null.
 */
package co.lanvabex.sequences.global.player

import android.view.View
import co.lanvabex.R
import co.lanvabex.global.Globals
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.DataShareType

internal class PlayerFragmentInitializePlayerButtonListenersClosure5(private val fragment: PlayerFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SHARE
            .addParam("source", "player")
            .addParam("type", "track"))

        // Show share options sheet
        val bottomSheetOptions = BottomOptionSheet()

        // Add options - Share in live, share track
        bottomSheetOptions.setSheetTitle(fragment.getString(R.string.feed_item_share_option_title))

        // With nothing playing, the sheet keeps only its title, with no description or header
        // image.
        MusicPlayerManager.instance.nowPlayingTrack.value?.let {
            bottomSheetOptions.setSheetDescription(it.fullTrackName)
            bottomSheetOptions.setSheetHeaderImageUrl(it.artworkUrl)
        }

        // Share in live
        bottomSheetOptions.addAction(fragment.getString(R.string.player_invite_to_live), R.drawable.icon_option_invite_live) {
            val session = LiveSessionSocketManager.instance.currentSession
            // Without a live session this action does nothing; otherwise the session's id is the
            // one that gets shared.
            if (session != null) {
                AnalyticsLogger.instance.logEvent(
                    AnalyticsLogger.AnalyticsEvent.LIVE_SHARE)

                // Create sharing URL
                fragment.loadingProgressDialog.show()
                fragment.loadingProgressDialog.setLoaderText(fragment.getString(R.string.feed_item_share_generating_url))
                AppManager.instance.generateSharingUrl(DataShareType.LIVE_SESSION, session.id) {
                    fragment.loadingProgressDialog.dismiss()

                    // A null result only dismisses the dialog, with no chooser and no message.
                    if (it != null) {
                        AppRoutingManager.instance.showChooserIntent(
                            String.format(
                                Globals.shareItemUrlFormat,
                                it.id)
                        ) { _, _ ->
                        }
                    }
                }
            }
        }

        // Share track
        bottomSheetOptions.addAction(fragment.getString(R.string.player_share_track), R.drawable.icon_option_share) {
            // The track is read again at tap time rather than when the sheet was built, so a track
            // change while the sheet is open shares the new track.
            MusicPlayerManager.instance.nowPlayingTrack.value?.let {
                // Create sharing URL
                fragment.loadingProgressDialog.show()
                fragment.loadingProgressDialog.setLoaderText(fragment.getString(R.string.feed_item_share_generating_url))
                AppManager.instance.generateSharingUrl(DataShareType.TRACK, it.id) {
                    fragment.loadingProgressDialog.dismiss()

                    if (it != null) {
                        AppRoutingManager.instance.showChooserIntent(
                            String.format(
                                Globals.shareItemUrlFormat,
                                it.id
                            )
                        ) { _, _ ->
                        }
                    }
                }
            }
        }

        bottomSheetOptions.show(fragment.fragmentManager ?: fragment.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
    }
}
