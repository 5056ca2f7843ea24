/*
 * Toggles whether the current user follows a shared playlist. A progress dialog shows while the
 * view model request runs, and the result is applied on the main thread.
 */
package co.lanvabex.sequences.main

import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.Playlist
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistsFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

internal class MainActivityHandleDataShareInlinedLetLambda7(private val playlist: Playlist, private val activity: MainActivity, private val bottomSheetOptions: BottomOptionSheet): () -> Unit {
    override fun invoke() {
        // The target state is fixed before the request, so the count and flag updated later match
        // what was sent.
        val followPlaylist = !playlist.isFollowed
        activity.loadingProgressDialog.show()
        var observable = activity.userPlaylistsViewModel.setPlaylistFollowed(playlist.id, followPlaylist)
        // Results come back on the Android main thread because the callbacks dismiss the dialog
        // and change navigation.
        observable = observable.observeOn(AndroidSchedulers.mainThread())
        observable.subscribeBy(onError = { followErr ->
            followErr.printStackTrace()
            activity.loadingProgressDialog.dismiss()
        }, onNext = { success ->
            activity.loadingProgressDialog.dismiss()
            if (success) {
                // The local copy changes only on success. For example, 10 followers and not
                // followed becomes 11 and followed, and an unfollow goes the other way. A false
                // result only dismisses the dialog.
                playlist.countFollowers += if (followPlaylist) 1 else -1
                playlist.isFollowed = followPlaylist

                if (followPlaylist) {
                    AppRoutingManager.instance.createNavigationStack(AppRoutingManager.instance.generateMultiPath(
                            UserProfileFragment.getInitializationUrl(null),
                            UserProfilePlaylistsFragment.getInitializationUrl(),
                            UserProfilePlaylistFragment.getInitializationUrl(playlist.id)
                    ), false)
                }
            }
        })
    }
}
