/*
 * A shared, stateless callback that accepts an optional playlist and ignores it, whether present
 * or empty.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Playlist

internal object UserPlaylistsViewModelUpdatePlaylistClosure4: (Optional<Playlist>) -> Unit {
    override fun invoke(p1: Optional<Playlist>) {}
}
