/*
 * When invoked, asks the handler's fragment to show its create-playlist popup.
 */
package co.lanvabex.sequences.profile.user

internal class UserProfilePlaylistsSubFragmentOnViewCreatedCreatePlaylistClosure2x2(private val handler: ViewCreatedHandler) : () -> Unit {
    override fun invoke() {
        handler.fragment.showCreatePlaylistPopup()
    }
}
