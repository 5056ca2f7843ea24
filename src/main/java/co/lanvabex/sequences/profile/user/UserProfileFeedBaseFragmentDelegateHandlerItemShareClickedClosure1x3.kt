/*
 * Shares a feed post when invoked: it shows a progress dialog, asks AppManager for a sharing URL
 * for the post's id, then dismisses the dialog and, if a share comes back, opens a chooser with
 * the formatted link.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.global.Globals
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.DataShareType
import co.lanvabex.models.FeedPost

internal class UserProfileFeedBaseFragmentDelegateHandlerItemShareClickedClosure1x3(private val handler: DelegateHandler, private val post: FeedPost) : () -> Unit {

    override fun invoke() {
        handler.fragment.loadingProgressDialog.show()
        handler.fragment.loadingProgressDialog.setLoaderText(handler.fragment.getString(R.string.feed_item_share_generating_url))
        AppManager.instance.generateSharingUrl(DataShareType.POST, post.id) { share ->
            handler.fragment.loadingProgressDialog.dismiss()
                // A null share only skips the chooser, because the dialog was already dismissed
                // above.
                if (share != null) {
                AppRoutingManager.instance.showChooserIntent(String.format(Globals.shareItemUrlFormat, share.id)) { _, _ -> }
            }
        }
    }

}
