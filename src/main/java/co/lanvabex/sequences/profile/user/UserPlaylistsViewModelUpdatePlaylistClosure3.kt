/*
 * Handles a failed playlist update by only printing its stack trace.
 */
package co.lanvabex.sequences.profile.user

internal object UserPlaylistsViewModelUpdatePlaylistClosure3 : (Throwable) -> Unit {
    override fun invoke(updateErr: Throwable) {
        updateErr.printStackTrace()
    }
}
