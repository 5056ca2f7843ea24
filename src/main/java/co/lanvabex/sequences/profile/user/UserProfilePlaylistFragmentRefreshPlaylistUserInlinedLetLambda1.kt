/*
 * On click, passes the user to updateFollowing with an empty callback and sets them as the loaded
 * playlist's owner.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import co.lanvabex.models.User

class UserProfilePlaylistFragmentRefreshPlaylistUserInlinedLetLambda1(private val user: User, private val fragment: UserProfilePlaylistFragment) : View.OnClickListener{

    override fun onClick(view: View) {
        fragment.viewModel.updateFollowing(user, {})
        fragment.viewModel.playlist.value?.let { it.owner = user }
        // This runs right away, without waiting for updateFollowing.
        fragment.refreshPlaylistUser()
    }
}
