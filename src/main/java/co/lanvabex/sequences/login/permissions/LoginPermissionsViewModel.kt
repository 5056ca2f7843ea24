/*
 * Runs a login onboarding sequence made of permission stages and stores the current stage in
 * shared preferences as the enum constant's name. For a given stage, validatePermission either
 * asks PermissionManager for a system permission, shows the music providers dialog, or runs a
 * Facebook login that links the social account and may copy its avatar. Each path reports a
 * Boolean through the optional callback. The Rx work is held in one CompositeDisposable, and
 * finalize disposes it and clears the shared SocialManager delegate.
 */
package co.lanvabex.sequences.login.permissions

import android.content.Context

import co.lanvabex.global.extensions.Optional
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingScreen
import co.lanvabex.managers.SharedPreferencesManager
import co.lanvabex.managers.SocialManager
import co.lanvabex.models.UserProfile
import co.lanvabex.models.core.ApiRequestModels
import co.lanvabex.models.core.ApiResponseModels
import co.lanvabex.sequences.music_providers.MusicProvidersFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy

class LoginPermissionsViewModel(val context : Context) {

    /**
     * Holds the account-linking chain so that finalize can dispose it if the chain is still
     * running.
     */
    private val disposableSubscription : CompositeDisposable = CompositeDisposable()

    /**
     * This runs only when the JVM finalizes the object, so there is no fixed moment when the
     * shared delegate is cleared.
     */
    protected fun finalize() {
        SocialManager.instance.delegate = null
        this.disposableSubscription.dispose()
    }

    var currentLoginPermissionStage : LoginPermissionStage
        get() {
            val permissionStageString = SharedPreferencesManager.instance.getString(SharedPreferencesManager.SharedPrefKey.PREFS_LOGIN_PERMISSION_STAGE)
            // A missing value falls back to PERMISSION_STAGE_NONE, but valueOf throws
            // IllegalArgumentException for a stored string that names no constant.
            return if (permissionStageString != null) LoginPermissionStage.valueOf(permissionStageString) else LoginPermissionStage.PERMISSION_STAGE_NONE
        }
        set(newValue) {
            // Writes the constant's name, which is the same form the getter parses back.
            SharedPreferencesManager.instance.putString(SharedPreferencesManager.SharedPrefKey.PREFS_LOGIN_PERMISSION_STAGE, newValue.name)
        }

    /**
     * Stages are saved and read back by name, so renaming a constant makes any stored value
     * unreadable.
     */
    enum class LoginPermissionStage {
        PERMISSION_STAGE_NONE,
        PERMISSION_STAGE_FACEBOOK,
        PERMISSION_STAGE_CONTACTS,
        PERMISSION_STAGE_NOTIFICATIONS,
        PERMISSION_STAGE_LOCATION,
        PERMISSION_STAGE_PROVIDERS,
        PERMISSION_STAGE_ONTOP
    }

    /**
     * Only stages that need a system permission get a type here. NONE, FACEBOOK and PROVIDERS
     * return null, which sends validatePermission into its non-permission branch.
     */
    fun permissionForStage(loginPermissionStage : LoginPermissionStage) : PermissionManager.PermissionType? {
        return when (loginPermissionStage) {
            LoginPermissionStage.PERMISSION_STAGE_CONTACTS -> PermissionManager.PermissionType.CONTACTS
            LoginPermissionStage.PERMISSION_STAGE_NOTIFICATIONS -> PermissionManager.PermissionType.PUSH_NOTIFICATIONS
            LoginPermissionStage.PERMISSION_STAGE_LOCATION -> PermissionManager.PermissionType.LOCATION
            LoginPermissionStage.PERMISSION_STAGE_ONTOP -> PermissionManager.PermissionType.ON_TOP
            else -> null
        }
    }

    fun validatePermission(activity : RoutingScreen, permissionStageName : String,
                           callback : ((Boolean) -> Unit)? = null) {

        // Throws IllegalArgumentException if the name matches no constant.
        val permissionStage = LoginPermissionStage.valueOf(permissionStageName)

        val requiredPermission = permissionForStage(permissionStage)
        if (requiredPermission != null) {
            // The callback is passed to PermissionManager, which reports whether the permission
            // was granted.
            PermissionManager.instance.checkAndRequestPermission(activity, requiredPermission, callback)
        } else {

            when (permissionStage) {
                LoginPermissionStage.PERMISSION_STAGE_NOTIFICATIONS -> {
                    callback?.invoke(true)
                }
                LoginPermissionStage.PERMISSION_STAGE_PROVIDERS -> {
                    // Reports true once the dialog's completion handler runs, whatever its two
                    // arguments are.
                    AppRoutingManager.instance.showDialogOnStack(MusicProvidersFragment.getInitializationUrl()) { _, _ ->
                        callback?.invoke(true)
                    }

                }
                LoginPermissionStage.PERMISSION_STAGE_FACEBOOK -> {
                    SocialManager.instance.performSocialLogin(activity,
                            SocialManager.SocialLoginType.SOCIAL_LOGIN_FACEBOOK)
                    // Every handler clears the shared delegate, so this listener serves a single
                    // login attempt and later SocialManager results don't reach this callback.
                    SocialManager.instance.delegate = object : SocialManager.SocialLoginResultDelegate {

                        override fun onLoginCancelled() {
                            SocialManager.instance.delegate = null
                            callback?.invoke(false)
                        }

                        override fun onMissingPermissions() {
                            SocialManager.instance.delegate = null
                            callback?.invoke(false)
                        }

                        override fun onLoginSuccess(socialLoginResponse: ApiResponseModels.SocialLoginResponse) {
                            SocialManager.instance.delegate = null
                            // Links the Facebook id to the current user and then may update the
                            // avatar. currentUserId!! throws if there is no user id. Because of
                            // observeOn, the flatMap and subscriber run on the main thread. An
                            // error in either request still reports true, so a failed link doesn't
                            // stop the sequence.
                            this@LoginPermissionsViewModel.disposableSubscription.add(
                                    RESTManager.instance.setupAccountSocialIntegration(ApiRequestModels.SetupAccountSocialIntegrationRequest(
                                            AppManager.instance.currentUserId!!, null,
                                            socialLoginResponse.id, null)).
                                            observeOn(AndroidSchedulers.mainThread()).flatMap { _ ->
                                        // Take over the social avatar only when the user has none yet
                                        val currentUser = AppManager.instance.currentUser
                                        val urlAvatarImage = currentUser?.profile?.urlAvatarImage
                                        // Example: an avatar that is null or "" leads to a
                                        // setupProfile call with the social avatar URL, while an
                                        // avatar that is already set skips the request.
                                        if (urlAvatarImage == null || urlAvatarImage.isEmpty()) {
                                            return@flatMap RESTManager.instance.setupProfile(ApiRequestModels.SetupProfileRequest(
                                                    AppManager.instance.currentUserId!!,
                                                    urlAvatarImage = socialLoginResponse.urlUserAvatar)).map { userProfile ->
                                                Optional<UserProfile>(userProfile)
                                            }
                                        }
                                        else {
                                            // An empty Optional lets onNext skip saving but still
                                            // report true.
                                            return@flatMap Observable.just(Optional<UserProfile>(null))
                                        }
                                    }.subscribeBy(onError = {
                                        callback?.invoke(true)
                                    }, onNext = { userProfileOptional ->
                                        val newUserProfile = userProfileOptional.value
                                        if (newUserProfile != null) {
                                            // Copies the avatar returned by the server onto the
                                            // cached user and saves that user. Without a current
                                            // user, nothing is written.
                                            val currentUser = AppManager.instance.currentUser
                                            currentUser?.profile?.urlAvatarImage = newUserProfile.urlAvatarImage
                                            if (currentUser != null) {
                                                DBManager.instance.insertOrUpdateDocument(currentUser)
                                            }
                                        }
                                        callback?.invoke(true)
                                    })
                            )
                        }

                        override fun onLoginError(error: Exception?) {
                            // Login errors, cancellation and missing permissions all report false.
                            error?.printStackTrace()
                            SocialManager.instance.delegate = null
                            callback?.invoke(false)
                        }
                    }
                }
                else -> {
                    // PERMISSION_STAGE_NONE reaches this branch and reports false.
                    callback?.invoke(false)
                }
            }

        }
    }

}
