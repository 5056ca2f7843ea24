/*
 * Success callback for a playlist load that was started from a feed item: it hides the loading
 * dialog first, then acts on the returned Optional.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.models.Playlist

class UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x5(private val music: PanelContentMusic,
                                                                                    private val handler: DelegateHandler,
                                                                                    private val position: Int)
    : (Optional<Playlist>) -> Unit {

    override fun invoke(loadOptional: Optional<Playlist>) {
        handler.fragment.loadingProgressDialog.dismiss()
        // Only a playlist that is present is stored on the panel item, republished at its feed
        // position and played; an empty result only closes the dialog.
        loadOptional.value?.let {
            music.data = loadOptional
            handler.fragment.feedViewModel.postSetDataItem(position, music)
            MusicPlayerManager.instance.playTrack(it)
        }
    }
}
