/*
 * Toggles whether the current user follows a chart's playlist: the tapped button flips at once,
 * the change goes through the user-playlists view model, and a true result updates the chart's
 * follower count and follow flag, posts a copy to the view model and rebuilds the fragment's
 * views.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import android.widget.TextView
import co.lanvabex.R
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.models.Chart
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.android.schedulers.AndroidSchedulers
internal class FeedChartItemViewFragmentInitializeListenersClosure4(val fragment: FeedChartItemViewFragment): View.OnClickListener {
    override fun onClick(view: View) {
        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.FOLLOW_CHART)

        (fragment.data.generatedData as Chart?)?.apply {
            this.playlist?.let { playlist ->

                fragment.loadingProgressDialog.show()

                // The target state is the opposite of the current one, and the button shows it
                // before the request returns.
                val isFollow = !playlist.isFollowed
                view.isSelected = isFollow
                (view as? TextView)?.text = if (isFollow) fragment.getString(R.string.unfollow) else fragment.getString(R.string.get)

                // Results are moved to the main thread because the handlers touch the dialog and
                // views.
                val single: Observable<Boolean> = fragment.viewModel.userPlaylistsViewModel.setPlaylistFollowed(playlist.id, isFollow).observeOn(AndroidSchedulers.mainThread())

                single.subscribeBy(
                    onError = FeedChartItemViewFragmentInitializeListenersSpecialInlinedLetLambda4x3(this, this@FeedChartItemViewFragmentInitializeListenersClosure4, view),
                    onNext = {
                        fragment.loadingProgressDialog.dismiss()
                        if (it == true) {
                            playlist.run {
                                // For example, 10 followers becomes 11 on follow and 9 on
                                // unfollow.
                                countFollowers = playlist.countFollowers + if (isFollow) 1 else -1

                                this.isFollowed = isFollow
                                this@apply.playlist = playlist
                                // The posted item is a fresh copy of the chart holding a fresh
                                // copy of the playlist; a null dataIndex posts at -1.
                                fragment.viewModel.postSetDataItem(fragment.dataIndex?.toInt() ?: -1, this@apply.copy(playlist = playlist.copy()))

                                fragment.initializeViewsAndData()
                            }
                        }
                    })
            }
        }
    }
}
