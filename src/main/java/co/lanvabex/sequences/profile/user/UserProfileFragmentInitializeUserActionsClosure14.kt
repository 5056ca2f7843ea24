/*
 * Opens the FANS follow list of the profile's selected user in the full-screen container, using
 * slide animations.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.profile.user.follow_data.UserProfileFollowFragment
import co.lanvabex.sequences.profile.user.follow_data.UserProfileFollowViewModel

internal class UserProfileFragmentInitializeUserActionsClosure14(private val fragment: UserProfileFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The same slide_left/slide_right pair is used for both animation pairs. The trailing
        // callback sets selectedUserId as the profile user on the view model again.
        AppRoutingManager.instance.addFragmentToNavigationStack(UserProfileFollowFragment.getInitializationUrl(fragment.selectedUserId, UserProfileFollowViewModel.FollowDataType.FANS), R.id.fullFragmentContainer, Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)), null) { fragment.viewModel.setProfileUser(fragment.selectedUserId) }
    }
}
