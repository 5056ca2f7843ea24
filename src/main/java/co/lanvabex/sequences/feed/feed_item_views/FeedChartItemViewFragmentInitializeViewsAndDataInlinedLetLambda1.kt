/*
 * Receives an optional playlist and, when one is present, copies it onto the chart and passes it
 * to the fragment's tracks adapter.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Chart
import co.lanvabex.models.Playlist

internal class FeedChartItemViewFragmentInitializeViewsAndDataInlinedLetLambda1(private val chart: Chart, private val fragment: FeedChartItemViewFragment): (Optional<Playlist?>) -> Unit {
    override fun invoke(optional: Optional<Playlist?>) {
        // An empty result changes nothing, so the chart keeps its previous playlist.
        if (optional.value != null) {
            chart.playlist = optional.value
            fragment.data.data = chart
            fragment.chartTracksAdapter.setData(optional.value)
        }
    }
}
