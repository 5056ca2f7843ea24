/*
 * Success callback that closes the loading dialog and, only if the Optional holds a playlist,
 * hands that playlist to the shared music player to play.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Playlist

class UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x9(private val handler: DelegateHandler)
    : (Optional<Playlist>) -> Unit {

    override fun invoke(playOptional: Optional<Playlist>) {
        handler.fragment.loadingProgressDialog.dismiss()
        playOptional.value?.let { MusicPlayerManager.instance.playTrack(it) }
    }
}
