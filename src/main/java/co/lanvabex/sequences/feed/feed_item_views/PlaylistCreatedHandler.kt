/*
 * Fills a newly created playlist with tracks from the around-me selection, then hides the loading
 * dialog.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.models.Playlist

class PlaylistCreatedHandler(
    private val nameHandler: PlaylistNameHandler
) : (Playlist) -> Unit {
    override fun invoke(playlist: Playlist) {
        nameHandler.action.let { action ->
            if (action.selectedClusterSize > 1) {
                action.listener.fragment.viewModel.userPlaylistsViewModel.updatePlaylist(
                    playlist,
                    action.listener.fragment.viewModel.aroundMeViewModel.selectedCluster.value!!.mapNotNull { it.track }.toList()
                )
            } else {
                action.listener.fragment.viewModel.userPlaylistsViewModel.updatePlaylist(
                    playlist,
                    action.listener.fragment.viewModel.aroundMeViewModel.aroundMeTagsPreview.value!!.mapNotNull { it.track }
                        .toList()
                )
            }
            action.listener.fragment.loadingProgressDialog.dismiss()
        }
    }
}
