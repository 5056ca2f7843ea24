/*
 * Shows the loading dialog with the link-generation text and asks AppManager for a PLAYLIST share
 * of the playlist id. The callback dismisses the dialog whatever the result.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.Globals
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.DataShare
import co.lanvabex.models.DataShareType
import co.lanvabex.models.Playlist

// "Share" option of a playlist: generates its share link and hands it to the system chooser
class UserProfilePlaylistFragmentShowShareOptionsInlinedLetLambda2(private val playlist: Playlist, private val fragment: UserProfilePlaylistFragment) : () -> Unit {

    override fun invoke() {
        fragment.loadingProgressDialog.show()
        fragment.loadingProgressDialog.setLoaderText(fragment.getString(R.string.feed_item_share_generating_url))

        AppManager.instance.generateSharingUrl(DataShareType.PLAYLIST, playlist.id) { dataShare: DataShare? ->
            fragment.loadingProgressDialog.dismiss()

            if (dataShare != null) {
                // The URL is Globals.shareItemUrlFormat filled with the share's id. A null share
                // ends with the dialog closed and nothing shown.
                AppRoutingManager.instance.showChooserIntent(String.format(Globals.shareItemUrlFormat, dataShare.id)) { _, _ -> }
            }
        }
    }
}
