/*
 * Singleton callback accepting an Optional Playlist; invoking it leaves the value untouched and
 * returns Unit.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.Playlist

internal object UserProfilePlaylistViewModelUpdatePlaylistPrivacyClosure1x2: (Optional<Playlist>) -> Unit {
    override fun invoke(it: Optional<Playlist>) {

    }
}
