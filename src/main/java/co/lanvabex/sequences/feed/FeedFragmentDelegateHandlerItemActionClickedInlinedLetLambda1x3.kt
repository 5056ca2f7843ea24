/*
 * Handles a track response by dismissing the loading dialog and playing the returned playlist on
 * the shared music player.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Playlist

internal class FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x3(private val outer: FeedFragmentDelegateHandler) : (Optional<Playlist>) -> Unit {
    override operator fun invoke(trackResponse: Optional<Playlist>) {
        outer.fragment.loadingProgressDialog.dismiss()
        // An empty Optional only closes the dialog, and nothing plays.
        if (trackResponse.value != null) {
            MusicPlayerManager.instance.playTrack(trackResponse.value)
        }
    }
}
