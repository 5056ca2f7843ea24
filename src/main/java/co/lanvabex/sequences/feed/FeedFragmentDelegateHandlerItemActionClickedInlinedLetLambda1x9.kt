/*
 * Handles a loaded playlist for a music panel. It dismisses the loading dialog, stores the
 * playlist in the panel, refreshes that list item and starts playback.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist

internal class FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x9(private val music: PanelContentMusic, private val outer: FeedFragmentDelegateHandler, private val position: Int) : (Optional<Playlist>) -> Unit {
    override operator fun invoke(trackResponse: Optional<Playlist>) {
        outer.fragment.loadingProgressDialog.dismiss()
        if (trackResponse.value != null) {
            // Storing the playlist before postSetDataItem lets the refreshed item carry the loaded
            // data, and an empty Optional changes nothing.
            music.data = trackResponse.value
            outer.fragment.viewModel.postSetDataItem(position, music)
            MusicPlayerManager.instance.playTrack(trackResponse.value)
        }
    }
}
