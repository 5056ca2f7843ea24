/*
 * Toggles whether the playlist in the fragment's view model is followed, showing a progress dialog
 * while the request runs. It inverts isFollowed and passes the new state to refreshFollowingStatus
 * before the request starts. It then calls setPlaylistFollowed and handles the result on the main
 * thread. Only a true result updates the follower count and flag and reassigns the playlist. The
 * subscription is added to the fragment's disposableSubscription.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class UserProfilePlaylistFragmentInitializeListenersClosure3(private val fragment: UserProfilePlaylistFragment) : View.OnClickListener{

    override fun onClick(v: View?) {
        fragment.run {
            // A null playlist makes the click do nothing, and no dialog is shown.
            viewModel.playlist.value?.let {
                loadingProgressDialog.show()
                val shouldFollow = !(it.isFollowed)
                refreshFollowingStatus(shouldFollow)
                playlistsViewModel.setPlaylistFollowed(it.id, shouldFollow)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy (
                                onError = { followErr -> followErr.printStackTrace(); loadingProgressDialog.dismiss() },
                                onNext = { success ->
                                    loadingProgressDialog.dismiss()
                                    if (success) {
                                        // With 10 followers, following gives 11 and unfollowing
                                        // gives 9; a false result leaves the model untouched.
                                        it.countFollowers = it.countFollowers.plus(if (shouldFollow) 1 else -1)
                                        it.isFollowed = shouldFollow
                                        viewModel.playlist.value = it
                                    }
                                }
                        )
                        .addTo(disposableSubscription)
            }
        }
    }

}
