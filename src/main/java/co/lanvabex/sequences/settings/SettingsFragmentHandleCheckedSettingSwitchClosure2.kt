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

class SettingsFragmentHandleCheckedSettingSwitchClosure2 internal constructor(private val fragment: SettingsFragment, private val checked: Boolean) : SocialManager.SocialLoginResultDelegate {
    override fun onMissingPermissions() {
        SocialManager.getInstance().delegate = null
        ContactsSyncManager.getInstance().facebookSyncActive = false
        fragment.itemAdapter.notifyDataSetChanged()
    }

    override fun onLoginCancelled() {
        SocialManager.getInstance().delegate = null
        ContactsSyncManager.getInstance().facebookSyncActive = false
        fragment.itemAdapter.notifyDataSetChanged()
    }

    override fun onLoginError(error: Exception?) {
        error?.message

        SocialManager.getInstance().delegate = null
        ContactsSyncManager.getInstance().facebookSyncActive = false
        fragment.itemAdapter.notifyDataSetChanged()
    }

    override fun onLoginSuccess(socialLoginResponse: ApiResponseModels.SocialLoginResponse) {
        SocialManager.getInstance().delegate = null
        ContactsSyncManager.getInstance().facebookSyncActive = checked

        if(checked) {
            ContactsSyncManager.getInstance().syncSocialContacts(SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK)
        }

        RESTManager.getInstance().setupAccountSocialIntegration(setupAccountSocialIntegrationRequest = ApiRequestModels.SetupAccountSocialIntegrationRequest(userId = AppManager.getInstance().currentUserId!!, facebookUserId = socialLoginResponse.id))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // Take over the social avatar only when the user has none yet
                    if(AppManager.getInstance().currentUser?.profile?.urlAvatarImage.isNullOrEmpty()) {
                        RESTManager.getInstance().setupProfile(ApiRequestModels.SetupProfileRequest(userId = AppManager.getInstance().currentUserId!!, urlAvatarImage = socialLoginResponse.urlUserAvatar))
                                .map { Optional(it) }
                    } else {
                        Observable.just(Optional<UserProfile>(null))
                    }
                }
                .subscribeBy(
                        onError = {
                            ContactsSyncManager.getInstance().facebookSyncActive = false
                            fragment.itemAdapter.notifyDataSetChanged()
                        },
                        onNext = { optionalUserProfile ->
                            if(optionalUserProfile.value != null) {
                                AppManager.getInstance().currentUser.also { currentUser ->
                                    currentUser?.profile?.urlAvatarImage = optionalUserProfile.value!!.urlAvatarImage

                                    if(currentUser != null) {
                                        DBManager.getInstance().insertOrUpdateDocument(currentUser)
                                    }
                                }
                            }
                        }
                )
                .addTo(compositeDisposable = fragment.disposableSubscription)
    }
}
