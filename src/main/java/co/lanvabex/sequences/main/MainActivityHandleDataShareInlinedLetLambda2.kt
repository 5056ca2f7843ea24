/*
 * Flips the follow state of a shared playlist through the activity's playlist view model, keeping
 * the loading dialog up while the request runs. Only when the server reports success does it
 * update the local follower count and flag. After a follow, not an unfollow, it opens the
 * playlist. Errors print the stack trace and close the dialog.
 */
package co.lanvabex.sequences.main

import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.DataShare
import co.lanvabex.models.DataShareType
import co.lanvabex.models.Playlist
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistsFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

// Toggles following of the shared playlist; after a successful follow it opens the playlist.
internal class MainActivityHandleDataShareInlinedLetLambda2(private val playlist: Playlist, private val activity: MainActivity, private val bottomSheetOptions: BottomOptionSheet,
                                  private val dataShareType: DataShareType, private val dataShare: DataShare) : () -> Unit {

    override fun invoke()
    {
        // The request asks for the opposite of the current state, so a followed playlist gets
        // unfollowed and an unfollowed one gets followed.
        val followed = !playlist.isFollowed
        activity.loadingProgressDialog.show()
        // Results are observed on the main thread because the callbacks dismiss the dialog and
        // navigate. A false result or an error leaves the playlist object untouched.
        activity.userPlaylistsViewModel.setPlaylistFollowed(playlist.id, followed).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            activity.loadingProgressDialog.dismiss()
            if (it) {
                // The local count is adjusted only after the server confirms. For example, 10
                // followers becomes 11 after a follow and 9 after an unfollow.
                playlist.countFollowers = playlist.countFollowers + (if (followed) 1 else -1)
                playlist.isFollowed = followed

                // The playlist opens only after a follow, and an unfollow leaves the user on the
                // current screen.
                if (followed) {
                    AppRoutingManager.instance.createNavigationStack(
                            AppRoutingManager.instance.generateMultiPath(
                                    UserProfileFragment.getInitializationUrl(null),
                                    UserProfilePlaylistsFragment.getInitializationUrl(),
                                    UserProfilePlaylistFragment.getInitializationUrl(playlist.id)), false)
                }
            }
        }, onError = {
            it.printStackTrace()
            activity.loadingProgressDialog.dismiss()
        })
    }

}
