/*
 * Success callback for the playlist load: maps cached playlists linked to the selected provider to
 * their positions in the new results, adds those positions to the adapter's selection, then gives
 * it the results.
 */
package co.lanvabex.sequences.music_providers

import co.lanvabex.models.Playlist

internal class MusicProviderPlaylistsFragmentOnViewCreatedClosure1x2(
    private val closure: MusicProviderPlaylistsFragmentOnViewCreatedClosure
) : (List<Playlist>) -> Unit {
    override fun invoke(playlistResults: List<Playlist>) {
        val fragment = closure.fragment
        // Preselect the playlists already synced from this provider
        fragment.viewModel.providerPlaylistsFromCache(fragment.selectedProvider.id).filter {
            (it.musicProviderPlaylistId != null) && (it.musicProviderId == fragment.selectedProvider.id)
        }.map { it.musicProviderPlaylistId!! }.run {
            fragment.playlistsAdapter.selectedIndexes.addAll(map { syncedProviderId ->
                playlistResults.indexOfFirst {
                    it.musicProviderPlaylistId == syncedProviderId
                }
            }.filter { it >= 0 })
        }
        // The selection is filled before the data is set.
        fragment.playlistsAdapter.setData(playlistResults)
    }
}
