/*
 * Success callback for a playlist load: it closes the loading progress dialog, plays the playlist
 * if present, then notifies the dialog's result delegate.
 */
package co.lanvabex.sequences.welcome_popup

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Playlist

internal class WelcomePopupDialogInitializePopupActionsSpecialInlinedLetLambda2x4(val listener: WelcomePopupDialogInitializePopupActionsClosure2) : (Optional<Playlist>) -> Unit {
    override fun invoke(optional: Optional<Playlist>) {
        listener.dialog.loadingProgressDialog.dismiss()

        // An empty Optional skips playback only; the delegate call below still runs.
        if (optional.value != null) {
            MusicPlayerManager.instance.playTrack(optional.value)
        }

        // Passes null, and is skipped when no delegate is set.
        listener.dialog.resultDelegate?.invoke(null)
    }
}

// PopupActionClickListener names this ChartPlaylistLoadNextHandler
internal typealias ChartPlaylistLoadNextHandler = WelcomePopupDialogInitializePopupActionsSpecialInlinedLetLambda2x4
