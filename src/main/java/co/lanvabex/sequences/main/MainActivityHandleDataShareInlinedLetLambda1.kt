/*
 * Joins a shared social playlist through the activity's playlist view model, then routes the user
 * to that playlist. It shows the activity's loading dialog before the request, observes the result
 * on the Android main thread and dismisses the dialog in both the success and error callbacks. A
 * failure only prints the stack trace.
 */
package co.lanvabex.sequences.main

import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.DataShare
import co.lanvabex.models.DataShareType
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistsFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

// Joins the shared social playlist and opens it in the user's profile once joined.
internal class MainActivityHandleDataShareInlinedLetLambda1(private val activity: MainActivity, private val bottomSheetOptions: BottomOptionSheet,
                  private val dataShareType: DataShareType, private val dataShare: DataShare) : () -> Unit {
    override fun invoke()
    {
        activity.loadingProgressDialog.show()

        // The share's own id and its data id are both passed. Results are moved to the main thread
        // because the dialog and navigation touch the UI.
        activity.userPlaylistsViewModel.joinSocialPlaylist(dataShare.id, dataShare.dataId)
                .observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = {
                    activity.loadingProgressDialog.dismiss()
                    it.value?.let {
                        // Navigation runs only when the emitted wrapper holds a value, and a null
                        // value just closes the dialog. The stack runs from the profile root
                        // through the playlists list to the joined playlist, addressed by the
                        // returned id.
                        AppRoutingManager.instance.createNavigationStack(
                                AppRoutingManager.instance.generateMultiPath(
                                        UserProfileFragment.getInitializationUrl(null),
                                        UserProfilePlaylistsFragment.getInitializationUrl(),
                                        UserProfilePlaylistFragment.getInitializationUrl(it.id)), false)
                    }
                }, onError = {
                    it.printStackTrace()
                    activity.loadingProgressDialog.dismiss()
                })
    }

}
