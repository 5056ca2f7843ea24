/*
 * Applies the result of a follow or unfollow request. After dismissing the loading dialog, a
 * successful call updates the playlist's follower count and follow flag and reposts it at its
 * position.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.models.Playlist

internal class FeedFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x5(private val playlist: Playlist, private val followPlaylist: Boolean, private val outer: FeedFragmentDelegateHandler, private val position: Int) : (Boolean) -> Unit {
    override operator fun invoke(success: Boolean) {
        outer.fragment.loadingProgressDialog.dismiss()
        if (success) {
            // Example: 10 followers becomes 11 on follow or 9 on unfollow, and a failed call
            // leaves both fields as they were.
            playlist.countFollowers = if (followPlaylist) playlist.countFollowers + 1 else playlist.countFollowers - 1
            playlist.isFollowed = followPlaylist
            outer.fragment.viewModel.postSetDataItem(position, playlist)
        }
    }
}
