/*
 * Rebuilds navigation for a shared playlist: invoking it replaces the stack with a three-level
 * path of the owner's profile, that owner's playlists list and the playlist itself, so going back
 * walks up through the owner's pages.
 */
package co.lanvabex.sequences.main

import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.Playlist
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistsFragment

internal class MainActivityHandleDataShareClosure1x2(private val playlist: Playlist): ()->Unit {
    override fun invoke() {
        AppRoutingManager.instance.createNavigationStack(AppRoutingManager.instance.generateMultiPath(
                UserProfileFragment.getInitializationUrl(userId = playlist.ownerId),
                UserProfilePlaylistsFragment.getInitializationUrl(userId = playlist.ownerId),
                UserProfilePlaylistFragment.getInitializationUrl(playlistId = playlist.id)
        ), false)
    }
}
