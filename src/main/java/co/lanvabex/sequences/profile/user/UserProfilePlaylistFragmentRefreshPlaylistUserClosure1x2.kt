/*
 * Click handler that pushes the captured user's profile screen into rootLayoutNavContainer with
 * slide animations. The initialization URL is built from both the user's id and the User object.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.User

class UserProfilePlaylistFragmentRefreshPlaylistUserClosure1x2(private val user: User) : View.OnClickListener{

    override fun onClick(view: View) {
        AppRoutingManager.instance.addFragmentToNavigationStack(
                UserProfileFragment.getInitializationUrl(user.id, user),
                R.id.rootLayoutNavContainer,
                Pair(Pair(R.anim.slide_left, R.anim.slide_right),
                        Pair(R.anim.slide_left, R.anim.slide_right)),
                null)
    }
}
