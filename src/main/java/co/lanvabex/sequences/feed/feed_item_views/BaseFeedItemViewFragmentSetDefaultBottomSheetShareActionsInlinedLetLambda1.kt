/*
 * Shares a post. It logs a share analytics event with the post's type, then shows a loading dialog
 * while a sharing URL is generated. When generation finishes, it dismisses the dialog and opens a
 * share chooser. The chooser's link is built from the returned share id and the global URL format.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.R
import co.lanvabex.global.Globals
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.DataShareType
import co.lanvabex.models.FeedPostDataType

internal class BaseFeedItemViewFragmentSetDefaultBottomSheetShareActionsInlinedLetLambda1(private val postId: String, private val fragment: BaseFeedItemViewFragment, private val bottomSheet: BottomOptionSheet) : () -> Unit {
    override fun invoke() {
        val type = FeedPostDataType.from(fragment.data.type)
        // The type key comes from FeedPostDataType.from, which maps the raw data type.
        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SHARE
            .addParam("source", "feedItem")
            .addParam("type", type.keyName))
        fragment.loadingProgressDialog.show()
        // The loader text is set after show(), on the dialog that is now showing.
        fragment.loadingProgressDialog.setLoaderText(fragment.getString(R.string.feed_item_share_generating_url))
        AppManager.instance.generateSharingUrl(DataShareType.POST, postId) { share ->
            fragment.loadingProgressDialog.dismiss()
            // A null share skips the chooser silently.
            share?.let {
                // The chooser's result callback is empty, so the outcome of sharing is not
                // handled.
                AppRoutingManager.instance.showChooserIntent(String.format(Globals.shareItemUrlFormat, share.id)) { _, _ -> }
            }
        }
    }
}
