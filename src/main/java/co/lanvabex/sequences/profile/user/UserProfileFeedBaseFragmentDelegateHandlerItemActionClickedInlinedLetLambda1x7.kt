/*
 * Result callback for following or unfollowing a playlist: the dialog is closed either way, and a
 * success updates the playlist locally and republishes it at its feed position.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.models.Playlist

class UserProfileFeedBaseFragmentDelegateHandlerItemActionClickedInlinedLetLambda1x7(private val playlist: Playlist,
                                                                                    private val followPlaylist: Boolean,
                                                                                    private val handler: DelegateHandler,
                                                                                    private val position: Int)
    : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        handler.fragment.loadingProgressDialog.dismiss()
        if(success) {
            val followersCount = playlist.countFollowers
            // The count moves by one in the requested direction; for example, 10 followers becomes
            // 11 on follow and 9 on unfollow.
            playlist.countFollowers = if(followPlaylist) {
                followersCount + 1
            } else {
                followersCount - 1
            }
            playlist.isFollowed = followPlaylist
            handler.fragment.feedViewModel.postSetDataItem(position, playlist)
        }
    }
}
