/*
 * Follows the same steps as the plain share option, with two differences: it first logs the
 * INVITE_SOCIAL analytics event, and it asks for a PLAYLIST_INVITE share of the playlist id. The
 * callback dismisses the loading dialog whatever the result.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.Globals
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.DataShare
import co.lanvabex.models.DataShareType
import co.lanvabex.models.Playlist

// "Make playlist social" option (owner only): generates an invite link to edit the playlist together and hands it to the system chooser
class UserProfilePlaylistFragmentShowShareOptionsInlinedLetLambda3(private val playlist: Playlist, private val fragment: UserProfilePlaylistFragment) : () -> Unit {

    override fun invoke() {
        // Logged on every pick, before any request, so it is counted even when link generation
        // then fails.
        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.INVITE_SOCIAL)

        fragment.loadingProgressDialog.show()
        fragment.loadingProgressDialog.setLoaderText(fragment.getString(R.string.feed_item_share_generating_url))

        AppManager.instance.generateSharingUrl(DataShareType.PLAYLIST_INVITE, playlist.id) { dataShare: DataShare? ->
            fragment.loadingProgressDialog.dismiss()

            if (dataShare != null) {
                // Only a non-null share opens the chooser, with its id filled into
                // Globals.shareItemUrlFormat.
                AppRoutingManager.instance.showChooserIntent(String.format(Globals.shareItemUrlFormat, dataShare.id)) { _, _ -> }
            }
        }
    }
}
