/*
 * Handles a loaded playlist for a music feed panel fragment by enabling its action, shuffle and
 * follow controls and wiring their click handlers. A follow click flips the button's look at once,
 * shows a loading dialog and asks the user playlists view model to set the new follow state.
 * Results arrive on the main thread. An error restores the look from the playlist's unchanged
 * flag. A true result updates the playlist, posts the item back to the view model and reruns the
 * fragment's playlist setup.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.widget.TextView
import co.lanvabex.R
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

/**
 * Acts as the delegate that receives the loaded playlist and wires the fragment's controls to it.
 */
class FeedPanelMusicItemFragmentInitializeMusicPlaylistContentInlinedLetLambda1(val fragment: FeedPanelMusicItemFragment, val loadFragment: Boolean, val item: PanelContentMusic) : FeedPanelMusicItemPlaylistTracksFragment.FeedPanelMusicPlaylistTracksDelegate {
    override fun playlistTracksPlaylistLoaded(playlist: Playlist) {
        fragment.getActionButton()?.isEnabled = true
        fragment.getActionButton()?.setOnClickListener { view ->
            fragment.loadingProgressDialog.show()

            // The target state is the opposite of the current flag, read at click time, so each
            // click toggles the state.
            val actionValue = !playlist.isFollowed
            view.isSelected = actionValue
            (view as? TextView)?.text = fragment.getString(if (actionValue) R.string.unfollow else R.string.get)

            // The playlist itself is left untouched until the call reports success, so the error
            // path can restore the view from it.
            fragment.viewModel.userPlaylistsViewModel.setPlaylistFollowed(playlist.id, actionValue).observeOn(
                    AndroidSchedulers.mainThread()
            ).subscribeBy(
                    onError = {
                        it.printStackTrace()
                        fragment.loadingProgressDialog.dismiss()
                        view.isSelected = playlist.isFollowed
                        (view as? TextView)?.text = fragment.getString(if (playlist.isFollowed) R.string.unfollow else R.string.get)
                    },
                    onNext = {
                        fragment.loadingProgressDialog.dismiss()
                        if (it) {
                            // For example, 10 followers on an unfollowed playlist give actionValue
                            // true, which makes 11.
                            playlist.countFollowers += if (actionValue) 1 else -1
                            playlist.isFollowed = actionValue
                            item.data = playlist
                            // If the fragment has no dataIndex, -1 is posted as the index.
                            fragment.viewModel.postSetDataItem(fragment.dataIndex ?: -1, item)
                            // Reruns setup with the updated item so the fragment's handlers and
                            // labels reflect the new state.
                            fragment.initializeMusicPlaylistContent(item, false)
                        }
                    }
            )
        }
        // Posts the loaded playlist only when the fragment has an index.
        fragment.dataIndex?.toInt()?.let { itemIndex ->
            item.data = playlist
            fragment.viewModel.postSetDataItem(itemIndex, item)
        }
        fragment.requireView().findViewById<TextView>(R.id.shuffleAction).isEnabled = true
        fragment.requireView().findViewById<TextView>(R.id.shuffleAction).setOnClickListener {
            // Starts shuffled playback of the whole loaded playlist.
            MusicPlayerManager.instance.playTrack(playlist, shuffled = true)
        }
        // Followed playlists show the selected state with the unfollow label, and the others show
        // the get label.
        fragment.requireView().findViewById<TextView>(R.id.itemAction).isSelected = playlist.isFollowed
        fragment.requireView().findViewById<TextView>(R.id.itemAction).text = fragment.getString(if (playlist.isFollowed) R.string.unfollow else R.string.get)
        fragment.requireView().findViewById<TextView>(R.id.itemAction).isEnabled = true
        // Repeats the action button's follow toggle for this text view.
        fragment.requireView().findViewById<TextView>(R.id.itemAction).setOnClickListener { view ->
            fragment.loadingProgressDialog.show()

            val actionValue = !playlist.isFollowed
            view.isSelected = actionValue
            (view as? TextView)?.text = fragment.getString(if (actionValue) R.string.unfollow else R.string.get)

            fragment.viewModel.userPlaylistsViewModel.setPlaylistFollowed(playlist.id, actionValue).observeOn(
                    AndroidSchedulers.mainThread()
            ).subscribeBy(
                    onError = {
                        it.printStackTrace()
                        fragment.loadingProgressDialog.dismiss()
                        view.isSelected = playlist.isFollowed
                        (view as? TextView)?.text = fragment.getString(if (playlist.isFollowed) R.string.unfollow else R.string.get)
                    },
                    onNext = {
                        fragment.loadingProgressDialog.dismiss()
                        if (it) {
                            playlist.countFollowers += if (actionValue) 1 else -1
                            playlist.isFollowed = actionValue
                            item.data = playlist
                            fragment.viewModel.postSetDataItem(fragment.dataIndex ?: -1, item)
                            fragment.initializeMusicPlaylistContent(item, false)
                        }
                    }
            )
        }
    }
}
