/*
 * Handles the result of a Facebook login started from a settings switch and keeps the sync flag in
 * step with it. Each callback first clears SocialManager's delegate so this object gets no later
 * results. The failure callbacks turn facebookSyncActive off and refresh the fragment's list. On
 * success, the flag takes the switch position and contact sync starts if the switch is checked.
 * The Facebook id is then linked to the account on the server, the social avatar is adopted only
 * when the user has none, and the updated user is stored locally, with the subscription held in
 * the fragment's disposable set.
 */
package co.lanvabex.sequences.settings

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.ContactsSyncManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.SocialManager
import co.lanvabex.models.UserProfile
import co.lanvabex.models.core.ApiRequestModels
import co.lanvabex.models.core.ApiResponseModels
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * checked is the switch position captured when the login began, and only the success path uses it.
 */
class SettingsFragmentHandleCheckedSettingSwitchClosure2 internal constructor(private val fragment: SettingsFragment, private val checked: Boolean) : SocialManager.SocialLoginResultDelegate {
    override fun onMissingPermissions() {
        SocialManager.instance.delegate = null
        ContactsSyncManager.instance.facebookSyncActive = false
        fragment.itemAdapter.notifyDataSetChanged()
    }

    override fun onLoginCancelled() {
        SocialManager.instance.delegate = null
        ContactsSyncManager.instance.facebookSyncActive = false
        fragment.itemAdapter.notifyDataSetChanged()
    }

    /**
     * Like the other failure paths, this resets the flag to false and redraws the list so it shows
     * sync as off.
     */
    override fun onLoginError(error: Exception?) {
        error?.message

        SocialManager.instance.delegate = null
        ContactsSyncManager.instance.facebookSyncActive = false
        fragment.itemAdapter.notifyDataSetChanged()
    }

    override fun onLoginSuccess(socialLoginResponse: ApiResponseModels.SocialLoginResponse) {
        SocialManager.instance.delegate = null
        ContactsSyncManager.instance.facebookSyncActive = checked

        if(checked) {
            ContactsSyncManager.instance.syncSocialContacts(SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK)
        }

        // A signed-in user is required, because the !! on currentUserId throws when it is null;
        // results are observed on the main thread since the handlers touch the adapter.
        RESTManager.instance.setupAccountSocialIntegration(socialAccountIdsRequest = ApiRequestModels.SetupAccountSocialIntegrationRequest(id = AppManager.instance.currentUserId!!, facebookId = socialLoginResponse.id))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // Take over the social avatar only when the user has none yet
                    if(AppManager.instance.currentUser?.profile?.urlAvatarImage.isNullOrEmpty()) {
                        RESTManager.instance.setupProfile(ApiRequestModels.SetupProfileRequest(id = AppManager.instance.currentUserId!!, urlAvatarImage = socialLoginResponse.urlUserAvatar))
                                .map { Optional(it) }
                    } else {
                        // An empty Optional keeps one item flowing, so onNext still runs and can
                        // tell that no avatar was set.
                        Observable.just(Optional<UserProfile>(null))
                    }
                }
                .subscribeBy(
                        onError = {
                            ContactsSyncManager.instance.facebookSyncActive = false
                            fragment.itemAdapter.notifyDataSetChanged()
                        },
                        onNext = { optionalUserProfile ->
                            if(optionalUserProfile.value != null) {
                                // Only a non-empty Optional reaches here: the server's avatar url
                                // is copied onto the cached user, which is then written to the
                                // database.
                                AppManager.instance.currentUser.also { currentUser ->
                                    currentUser?.profile?.urlAvatarImage = optionalUserProfile.value!!.urlAvatarImage

                                    if(currentUser != null) {
                                        DBManager.instance.insertOrUpdateDocument(currentUser)
                                    }
                                }
                            }
                        }
                )
                .addTo(compositeDisposable = fragment.disposableSubscription)
    }
}
