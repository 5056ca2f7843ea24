/*
 * Handles a share tap on a feed post. It shows a loading dialog, asks AppManager for a sharing
 * URL, then dismisses the dialog and opens a chooser whose text is the returned URL's id formatted
 * into Globals.shareItemUrlFormat. Live-user posts share their attached live session, and other
 * posts share the post itself.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.R
import co.lanvabex.global.Globals
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.DataShareType
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.LiveSession

class FeedFragmentDelegateHandlerItemShareClickedClosure1x3(
    private val handler: FeedDelegateHandler,
    private val selectedPostDataType: FeedPostDataType,
    private val post: FeedPost
): () -> Unit {
    override fun invoke() {
        // The dialog is shown before the request starts, and each callback dismisses it before it
        // looks at the result.
        handler.fragment.loadingProgressDialog.show()
        handler.fragment.loadingProgressDialog.setLoaderText(
            handler.fragment.getString(R.string.feed_item_share_generating_url)
        )

        // LIVE_USER posts share the LiveSession in generatedData by its id under LIVE_SESSION, and
        // every other data type shares post.id under POST.
        if(selectedPostDataType == FeedPostDataType.LIVE_USER) {

            val generatedData = post.generatedData as LiveSession? ?: return

            AppManager.instance.generateSharingUrl(
                DataShareType.LIVE_SESSION, generatedData.id
            ) { sharingUrl ->
                handler.fragment.loadingProgressDialog.dismiss()
                // When sharingUrl is null, no chooser opens, but the dialog has already been
                // dismissed.
                sharingUrl?.let { url ->

                    AppRoutingManager.instance.showChooserIntent(
                        String.format(Globals.shareItemUrlFormat, url.id),
                        FeedFragmentDelegateHandlerItemShareClickedClosure1x3x1x1x1x1
                    )

                }
            }

        } else {
            AppManager.instance.generateSharingUrl(
                DataShareType.POST, post.id
            ) { sharingUrl ->
                handler.fragment.loadingProgressDialog.dismiss()
                // This works like the live branch, but the chooser callback here is an empty
                // lambda that ignores both of its arguments.
                sharingUrl?.let { url ->

                    AppRoutingManager.instance.showChooserIntent(
                        String.format(Globals.shareItemUrlFormat, url.id)
                    ) { _, _ -> }

                }
            }
        }
    }
}
