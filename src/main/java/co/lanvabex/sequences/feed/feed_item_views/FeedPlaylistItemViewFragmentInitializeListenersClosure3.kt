/*
 * Flips the follow state of the fragment's playlist through the view model, showing a progress
 * dialog until the main-thread reply, then updates the local copy and redraws.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.models.Playlist
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

internal class FeedPlaylistItemViewFragmentInitializeListenersClosure3(val fragment: FeedPlaylistItemViewFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Logged before the playlist check, so it is recorded even when no playlist is present.
        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.FOLLOW_PLAYLIST)

        val playlist = this.fragment.data.generatedData as Playlist? ?: return
        this.fragment.loadingProgressDialog.show()
        // Sends the inverse of the current state; e.g. an unfollowed playlist with 10 followers is
        // sent true and, on success, shows 11.
        val followPlaylist = !playlist.isFollowed
        val followPlaylistHandler = this.fragment.viewModel.userPlaylistsViewModel.setPlaylistFollowed(playlist.id, followPlaylist)
            .observeOn(AndroidSchedulers.mainThread())
        followPlaylistHandler.subscribeBy(
            onError = { followErr ->
                followErr.printStackTrace()
                this.fragment.loadingProgressDialog.dismiss()
            },
            onNext = { success ->
                this.fragment.loadingProgressDialog.dismiss()
                if(success) {
                    // Adjust the local follower count to match the new follow state
                    playlist.countFollowers = playlist.countFollowers + (if(followPlaylist) 1 else -1)
                    playlist.isFollowed = followPlaylist
                    // A null index is posted as -1; a false result only dismisses the dialog.
                    this.fragment.viewModel.postSetDataItem(this.fragment.dataIndex ?: -1, playlist)
                    this.fragment.initializeViewsAndData()
                }
            }
        )
    }
}
