/*
 * Shares the selected user's profile. It logs a share analytics event tagged userProfile/user,
 * shows the loading dialog with a generating-URL message, and asks the app manager for a sharing
 * link for that user.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.Globals
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.DataShare
import co.lanvabex.models.DataShareType

internal class UserProfileFragmentShowProfileOptionsClosure(private val fragment: UserProfileFragment) : () -> Unit {
    override fun invoke() {
        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SHARE.addParam("source", "userProfile").addParam("type", "user"))

        fragment.loadingProgressDialog.show()
        fragment.loadingProgressDialog.setLoaderText(fragment.getString(R.string.feed_item_share_generating_url))

        // The loader is dismissed whatever the result. A null DataShare ends silently. Otherwise
        // the share id is formatted into the global share URL format and passed to
        // showChooserIntent, whose callback does nothing.
        AppManager.instance.generateSharingUrl(DataShareType.USER, fragment.selectedUserId) { dataShare: DataShare? ->
            fragment.loadingProgressDialog.dismiss()

            if (dataShare != null) {
                AppRoutingManager.instance.showChooserIntent(String.format(Globals.shareItemUrlFormat, dataShare.id)) { _, _ ->

                }
            }
        }
    }
}
