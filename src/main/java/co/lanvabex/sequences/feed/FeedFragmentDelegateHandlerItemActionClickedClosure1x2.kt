/*
 * Handles a playlist response by first dismissing the loading dialog and then passing the playlist
 * to the shared music player.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Playlist

internal class FeedFragmentDelegateHandlerItemActionClickedClosure1x2(private val outer: FeedFragmentDelegateHandler) : (Optional<Playlist>) -> Unit {
    override operator fun invoke(playlistResponse: Optional<Playlist>) {
        outer.fragment.loadingProgressDialog.dismiss()
        // An empty Optional ends here, after the dialog has already closed.
        if (playlistResponse.value != null) {
            MusicPlayerManager.instance.playTrack(playlistResponse.value)
        }
    }
}
