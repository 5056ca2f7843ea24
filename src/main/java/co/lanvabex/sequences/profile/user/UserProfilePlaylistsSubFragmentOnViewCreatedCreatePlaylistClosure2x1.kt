/*
 * When invoked, pushes the music providers screen as a dialog onto the routing manager's stack,
 * using that fragment's initialization URL.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.music_providers.MusicProvidersFragment

internal object UserProfilePlaylistsSubFragmentOnViewCreatedCreatePlaylistClosure2x1 : () -> Unit {
    override fun invoke() {
        AppRoutingManager.instance.showDialogOnStack(MusicProvidersFragment.getInitializationUrl())
    }
}
