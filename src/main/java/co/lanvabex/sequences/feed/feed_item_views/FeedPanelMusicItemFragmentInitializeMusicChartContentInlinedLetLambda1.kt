/*
 * Sets up a feed music panel's controls once the tracks playlist of its chart has loaded. The
 * loaded playlist is stored on the chart. The fragment's play, shuffle and follow buttons are then
 * enabled and given click handlers, which read the chart's playlist at click time. The follow
 * button changes its look at once and asks the view model to change the followed state. On a true
 * result it updates the playlist, posts the item back and re-runs the fragment's chart setup; on
 * error it puts the button back.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import android.widget.TextView
import co.lanvabex.R
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Chart
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

/**
 * Keeps the chart and panel item it is given and changes both in place, so later clicks and the
 * follow result work on the same objects.
 */
class FeedPanelMusicItemFragmentInitializeMusicChartContentInlinedLetLambda1(private val contentChart: Chart, private val fragment: FeedPanelMusicItemFragment, private val loadFragment: Boolean, private val item: PanelContentMusic) : FeedPanelMusicItemPlaylistTracksFragment.FeedPanelMusicPlaylistTracksDelegate {

    /**
     * Reads fragment.view with !!, so it must run while the fragment has a view, or it throws.
     */
    override fun playlistTracksPlaylistLoaded(playlist: Playlist) {
        // Set the playlist
        this.contentChart.playlist = playlist

        // Enable the play button, and set the call to play the chart playlist
        this.fragment.getActionButton()?.setEnabled(true)
        this.fragment.getActionButton()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The playlist is read when the button is clicked, so a playlist replaced later by
                // a follow update is the one that plays.
                MusicPlayerManager.instance.playTrack(contentChart.playlist)
            }
        })

        // Reset the item data to the chart
        this.fragment.dataIndex?.let {
            // Item data is reset only when the fragment has a data index; the index value itself
            // is not used here.
            this.item.data = this.contentChart
        }

        // Initialize the shuffle button, and set it to play a shuffled version
        this.fragment.view!!.findViewById<TextView>(R.id.shuffleAction).setEnabled(true)
        this.fragment.view!!.findViewById<TextView>(R.id.shuffleAction).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                MusicPlayerManager.instance.playTrack(contentChart.playlist, shuffled = true)
            }
        })

        // Selected state and label show the loaded followed flag: a followed playlist shows
        // unfollow, otherwise get.
        this.fragment.view!!.findViewById<TextView>(R.id.itemAction).setSelected(playlist.isFollowed)
        this.fragment.view!!.findViewById<TextView>(R.id.itemAction).setText(fragment.getString(if (playlist.isFollowed) R.string.unfollow else R.string.get))
        this.fragment.view!!.findViewById<TextView>(R.id.itemAction).setEnabled(true)
        this.fragment.view!!.findViewById<TextView>(R.id.itemAction).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Show the load progress
                fragment.loadingProgressDialog.show()

                // If already followed then we need to unfollow
                val isFollowing = !playlist.isFollowed
                // The button changes before the request finishes; isFollowing is the new state
                // wanted, so a followed playlist gives false.
                view.setSelected(isFollowing)
                (view as? TextView)?.setText(fragment.getString(if (isFollowing) R.string.unfollow else R.string.get))

                // Make the request to follow or unfollow the playlist
                fragment.viewModel.userPlaylistsViewModel.setPlaylistFollowed(playlist.id, isFollowing)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = {
                                    it.printStackTrace()

                                    // Restore the button to the current followed state
                                    view.setSelected(playlist.isFollowed)
                                    (view as? TextView)?.setText(fragment.getString(if (playlist.isFollowed) R.string.unfollow else R.string.get))

                                    fragment.loadingProgressDialog.dismiss()
                                },
                                onNext = {
                                    fragment.loadingProgressDialog.dismiss()

                                    if (it) {
                                        // Counts change only when the result is true; with 10
                                        // followers, a follow gives 11 and an unfollow gives 9.
                                        playlist.countFollowers += (if (isFollowing) 1 else -1)
                                        playlist.isFollowed = isFollowing

                                        // Update the playlist data, and then update the UI
                                        contentChart.playlist = playlist
                                        item.data = contentChart
                                        // A missing data index is posted as -1.
                                        fragment.viewModel.postSetDataItem(fragment.dataIndex?.toInt() ?: -1, item)

                                        // Re-runs the chart setup with the updated item, passing
                                        // false as its second argument.
                                        fragment.initializeMusicChartContent(item, false)
                                    }
                                })
            }
        })
    }
}
