package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.models.Chart

/** A follow subscribe error handler, prints stack trace and dismisses the loading dialog */
internal class FeedChartItemViewFragmentInitializeListenersSpecialInlinedLetLambda4x3(
    private val dataChart: Chart,
    private val listener: FeedChartItemViewFragmentInitializeListenersClosure4,
    private val view: View
) : (Throwable) -> Unit {
    override fun invoke(followErr: Throwable) {
        followErr.printStackTrace()

        listener.fragment.loadingProgressDialog.dismiss()
    }
}
