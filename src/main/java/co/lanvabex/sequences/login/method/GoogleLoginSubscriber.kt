/*
 * Turns the callback-based Google sign-in result from the SocialManager singleton into an RxJava
 * Observable that emits one AuthResponse and then completes. Subscribing only installs a delegate
 * on SocialManager and starts no sign-in itself. On success the Google id and email are exchanged
 * with the backend. The user id is stored in AppManager. Either the existing account is fetched,
 * or a profile and then an account are set up. The user is saved through DBManager and the login
 * stage is chosen before the emitter fires. Any failing step ends the stream through onError.
 */
package co.lanvabex.sequences.login.method

import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.SocialManager
import co.lanvabex.models.core.ApiRequestModels
import co.lanvabex.models.core.ApiResponseModels
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
/**
 * An alias for the same class, with no behaviour of its own.
 */
typealias GoogleLoginDelegate = GoogleLoginSubscriber

/**
 * The class subscribes to receive an authorization response.
 *
 * */
class GoogleLoginSubscriber(private val viewModel: LoginViewModel) :
    ObservableOnSubscribe<ApiResponseModels.AuthResponse> {
    /**
     * The method registers a [SocialManager] delegate for the Google login result.
     * If the social login is successful, the id and email returned in [ApiResponseModels.SocialLoginResponse]
     * are exchanged through [RESTManager] for an [ApiResponseModels.AuthResponse], which is emitted
     * through [authEmitter] once the user account has been loaded or set up.
     *
     * @param authEmitter
     * */
    override fun subscribe(authEmitter: ObservableEmitter<ApiResponseModels.AuthResponse>) {
        // Assigning replaces any delegate already registered, so only the most recent subscriber
        // receives the next sign-in result.
        SocialManager.instance.delegate =
            object : SocialManager.SocialLoginResultDelegate {
                // The backend calls below are nested, so each one starts only after the previous
                // one has emitted.
                override fun onLoginSuccess(socialLoginResponse: ApiResponseModels.SocialLoginResponse) {
                    // Every callback clears the delegate first, so a later sign-in result cannot
                    // reach an emitter that has already finished.
                    SocialManager.instance.delegate = null

                    // These requests are held by the view model's disposable container rather than
                    // the emitter. Disposing that container stops the chain and leaves the emitter
                    // without any terminal event.
                    viewModel.disposableSubscription.add(
                        RESTManager.instance.accountLoginGoogle(
                            socialLoginResponse.id, socialLoginResponse.email
                        ).subscribeBy(
                            onError = {
                                authEmitter.onError(it)
                            }, onNext = { authResponse ->
                                AppManager.instance.currentUserId = authResponse.userId
                                if (authResponse.isProfileSet) {
                                    /*
                                    * Set the [currentLoginStage]
                                    *
                                    * */
                                    viewModel.disposableSubscription.add(
                                        RESTManager.instance.getUserAccount().subscribeBy(
                                            onError = {
                                                authEmitter.onError(it)
                                            }, onNext = { user ->
                                                DBManager.instance.insertOrUpdateDocument(arrayOf(user))

                                                if (user.username.isNullOrEmpty()) {
                                                    // A null or empty username, for example "", selects
                                                    // SETUP_PROFILE; any other value selects
                                                    // PERMISSION_REQUEST.
                                                    AppManager.instance.currentLoginStage =
                                                        AppManager.LoginStage.SETUP_PROFILE
                                                } else {
                                                    // The stage and the database write both happen
                                                    // before onNext, so observers reading
                                                    // currentLoginStage when the response arrives see
                                                    // the new value.
                                                    AppManager.instance.currentLoginStage =
                                                        AppManager.LoginStage.PERMISSION_REQUEST
                                                }

                                                authEmitter.onNext(authResponse)
                                                authEmitter.onComplete()
                                            })
                                    )
                                } else {
                                    /*
                                    * Set the [currentLoginStage]
                                    *
                                    * */
                                    viewModel.disposableSubscription.add(
                                        RESTManager.instance.setupProfile(
                                            ApiRequestModels.SetupProfileRequest(
                                                authResponse.userId, socialLoginResponse.firstName
                                                    ?: "",
                                                socialLoginResponse.lastName ?: "",
                                                socialLoginResponse.urlUserAvatar, null
                                            )
                                        ).flatMap {
                                            // flatMap discards the setupProfile result and issues
                                            // setupAccount only after it emits. The call relies on
                                            // currentUserId having been set from
                                            // authResponse.userId a few lines above.
                                            RESTManager.instance.setupAccount(
                                                ApiRequestModels.SetupAccountRequest(
                                                    AppManager.instance.currentUserId!!,
                                                    "", socialLoginResponse.email
                                                )
                                            )
                                        }.subscribeBy(
                                            onError = {
                                                authEmitter.onError(it)
                                            }, onNext = { user ->
                                                DBManager.instance.insertOrUpdateDocument(arrayOf(user))

                                                if (user.username.isNullOrEmpty()) {
                                                    // The same username rule applies to a newly set-up
                                                    // account. The value emitted is still the Google
                                                    // login AuthResponse, not the returned user.
                                                    AppManager.instance.currentLoginStage =
                                                        AppManager.LoginStage.SETUP_PROFILE
                                                } else {
                                                    AppManager.instance.currentLoginStage =
                                                        AppManager.LoginStage.PERMISSION_REQUEST
                                                }

                                                authEmitter.onNext(authResponse)
                                                authEmitter.onComplete()
                                            })
                                    )
                                }
                            }
                        )
                    )
                }

                // Backend calls are skipped here, so the stream fails before any user id or login
                // stage is written.
                override fun onLoginError(exception: Exception?) {
                    SocialManager.instance.delegate = null
                    // Wrapping a null exception yields a Throwable with no cause.
                    authEmitter.onError(Throwable(exception))
                }

                override fun onLoginCancelled() {
                    SocialManager.instance.delegate = null
                    // The shared cancellation value is passed as-is rather than wrapped, unlike
                    // the other failure callbacks.
                    authEmitter.onError(LoginViewModel.socialLoginErrCancelled)
                }

                override fun onMissingPermissions() {
                    SocialManager.instance.delegate = null
                    // A new Throwable is built around the shared value on every call.
                    authEmitter.onError(Throwable(LoginViewModel.socialLoginMissingPermissions))
                }
            }


    }
}
