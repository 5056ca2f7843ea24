/*
 * A click listener that pushes the current user's profile, built from AppManager's currentUserId
 * and currentUser, onto the navigation stack in homeNavigatorMasterContainer. The slide_left to
 * slide_right pair is used for both entries of the outer Pair. Because it is an object, one
 * instance serves every view it is set on.
 */
package co.lanvabex.sequences.feed

import android.view.View
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.profile.user.UserProfileFragment

object FeedFragmentInitializeListenersClosure3 : View.OnClickListener {
    override fun onClick(v: View?) {
        AppRoutingManager.instance.addFragmentToNavigationStack(
            UserProfileFragment
                .getInitializationUrl(
                    AppManager.instance.currentUserId,
                    AppManager.instance.currentUser
                ), R.id.homeNavigatorMasterContainer,
            Pair(
                R.anim.slide_left to R.anim.slide_right,
                R.anim.slide_left to R.anim.slide_right
            )
        )
    }

}
