/*
 * Handles taps on rows of a user follow list. A follow tap sends the change through the fragment's
 * view model, while a row tap opens that user's profile and, in the trailing lambda given to the
 * routing call, refetches the profile from the server. Both paths write isFollowed and countFans
 * into the User at userIdx in the current paged list's snapshot, then redraw only that row.
 */
package co.lanvabex.sequences.profile.user.follow_data

import androidx.paging.PagedList

import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.User
import co.lanvabex.sequences.profile.user.UserProfileFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import kotlin.Pair

class UserProfileFollowFragmentOnViewCreatedClosure(private val fragment: UserProfileFollowFragment) : UserFollowAdapter.UserItemDelegate {
    override fun userFollowClicked(userIdx: Int, user: User) {
        // The callback is empty, so the row is patched from the passed user at once rather than
        // inside it.
        fragment.viewModel.updateFollowing(user) {}
        (fragment.viewModel.usersLiveData.value as PagedList<User>?)?.snapshot()?.let {
            it[userIdx].isFollowed = user.isFollowed
            it[userIdx].countFans = user.countFans
            // userIdx must be a valid index into the snapshot, or the lookup above throws.
            fragment.usersAdapter.notifyItemChanged(userIdx)
        }
    }

    override fun userSelected(userIdx: Int, user: User) {
        AppRoutingManager.instance.addFragmentToNavigationStack(
            UserProfileFragment.getInitializationUrl(user.id, user),
            R.id.mainFragment,
            Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)),
            null) {
            // Reload the profile, then copy the user's follow state into the list row
            RESTManager.instance.getUserProfile(user.id)
                .observeOn(AndroidSchedulers.mainThread()).subscribeBy({ it.printStackTrace() }) { updatedUser ->
                    if (updatedUser.value != null) {
                        (fragment.viewModel.usersLiveData.value as PagedList<User>?)?.snapshot()?.let {
                            // A null profile value leaves the row unchanged, and fetch errors are
                            // only printed.
                            it[userIdx].isFollowed = updatedUser.value!!.isFollowed
                            it[userIdx].countFans = updatedUser.value!!.countFans
                            fragment.usersAdapter.notifyItemChanged(userIdx)
                        }
                    }
                }.addTo(fragment.disposableSubscription)
        }
    }
}
