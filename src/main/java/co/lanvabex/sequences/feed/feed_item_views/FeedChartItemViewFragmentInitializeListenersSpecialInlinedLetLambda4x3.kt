/*
 * Handles a failed follow toggle on a chart by resetting the action button from the playlist's
 * stored follow flag and closing the fragment's loading dialog.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import android.widget.TextView
import co.lanvabex.R
import co.lanvabex.models.Chart

/** A follow subscribe error handler, prints stack trace and dismisses the loading dialog */
internal class FeedChartItemViewFragmentInitializeListenersSpecialInlinedLetLambda4x3(
    private val dataChart: Chart,
    private val listener: FeedChartItemViewFragmentInitializeListenersClosure4,
    private val view: View
) : (Throwable) -> Unit {
    override fun invoke(followErr: Throwable) {
        followErr.printStackTrace()

        // A null playlist counts as not followed, so the button shows the get label and is
        // deselected.
        val isFollowed = dataChart.playlist?.isFollowed == true
        view.isSelected = isFollowed
        (view as? TextView)?.text = if (isFollowed) listener.fragment.getString(R.string.unfollow) else listener.fragment.getString(R.string.get)

        listener.fragment.loadingProgressDialog.dismiss()
    }
}
