/*
 * Holds the state of entering a phone verification code: a code of up to four characters built
 * from numpad taps, plus subjects that report validation progress and the result. When a tap fills
 * the fourth character, the code goes to the REST layer. Success stores the returned document,
 * sets the login stage to profile setup or permission request, and emits true; an error emits
 * false. A new code can also be requested, which saves the next allowed verification time, and the
 * login method can be reset to the intro stage. Request subscriptions share one composite
 * disposable, which is disposed in finalize.
 */
package co.lanvabex.sequences.login.validate

import android.content.Context
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.min

class ValidatePhoneNumberViewModel(private val context: Context,
                                   val countryISO: String,
                                   val nationalNumber: String,
                                   val internationalFormattedNumber: String) {

    companion object {
        const val MAX_VALIDATION_CODE_LENGTH = 4
        const val keyCountryISOCode = "countryISO"
        const val keyNationalPhoneNumber = "nationalNumber"
    }

    /**
     * Holds the code typed so far; it starts with no value, so readers fall back to an empty
     * string.
     */
    val enteredValidationCode : BehaviorSubject<String> = BehaviorSubject.create()
    /**
     * Emits true after a successful check and false when the check request fails.
     */
    val codeValidated : BehaviorSubject<Boolean> = BehaviorSubject.create()
    val codeValidationInProgress : BehaviorSubject<Boolean> = BehaviorSubject.create()

    private var disposableSubscription = CompositeDisposable()

    fun clearEnteredCode() { enteredValidationCode.onNext("") }

    protected fun finalize() { disposableSubscription.dispose() }

    /**
     * Drops the last character, so "123" becomes "12"; an empty code is left as it is and nothing
     * is emitted.
     */
    fun numPadDelTapped() {
        val currentValidationCode = enteredValidationCode.value ?: ""

        if (currentValidationCode.isNotEmpty()) {
            val newLength = currentValidationCode.length - 1
            enteredValidationCode.onNext(currentValidationCode.substring(0, newLength))
        }
    }

    fun numPadDigitTapped(digit : String) {
        var newValidationCode = (enteredValidationCode.value ?: "") + digit
        // A fifth character is rejected here, so the length is at most four below, and the min and
        // substring never shorten the code.
        if (newValidationCode.length > MAX_VALIDATION_CODE_LENGTH) return

        val newLength = min(newValidationCode.length, MAX_VALIDATION_CODE_LENGTH)
        newValidationCode = newValidationCode.substring(0, newLength)
        enteredValidationCode.onNext(newValidationCode)

        if (newValidationCode.length == MAX_VALIDATION_CODE_LENGTH) {
            // validate code with API
            codeValidationInProgress.onNext(true)

            // Each full-length entry starts a new request, and its subscription joins the
            // composite. On error the progress flag is cleared at once; on success it is cleared
            // only by onComplete, after codeValidated has emitted true.
            disposableSubscription += RESTManager.instance.validatePhoneAuth(
                    code = enteredValidationCode.value ?: "")
                .subscribeBy(
                    onError = {
                        // error
                        codeValidationInProgress.onNext(false)
                        codeValidated.onNext(false)
                    },
                    onNext = {
                        // save user data
                        DBManager.instance.insertOrUpdateDocument(it)

                        if (it.profile == null) {
                            // new user, go into profile setup
                            AppManager.instance.currentLoginStage = AppManager.LoginStage.SETUP_PROFILE

                        } else {
                            // existing user, go to permission request
                            AppManager.instance.currentLoginStage = AppManager.LoginStage.PERMISSION_REQUEST
                        }

                        codeValidated.onNext(true)

                    },
                    onComplete = {
                        // validated the auth code with backend, stop progress indicator
                        codeValidationInProgress.onNext(false)
                    }
                )
        }
    }

    /**
     * Shows progress and takes the first response of the request. It saves that response's
     * next-verification timestamp and yields true. An error turns progress off and yields false
     * through ReturnFalseOnError. If the source ends without a response, the Maybe completes with
     * no value.
     */
    fun requestValidationCode() : Maybe<Boolean> {
        // request new code
        codeValidationInProgress.onNext(true)

        return RESTManager.instance.requestValidationCode().firstElement()
            .doOnError {
                codeValidationInProgress.onNext(false)
            }
            .flatMap { authResponse ->
                codeValidationInProgress.onNext(false)
                AppManager.instance.loginPropertyNextPhoneVerification = authResponse.timestampNextVerification
                Maybe.just(true)
            }
            .onErrorReturn(ReturnFalseOnError)
    }

    /**
     * Clears the user id and every stored phone login property, including the next-verification
     * time, before setting the stage back to intro.
     */
    fun resetLoginMethod() {

        AppManager.instance.currentUserId = null
        AppManager.instance.loginPropertyPhoneAreaCode = null
        AppManager.instance.loginPropertyPhoneCountryISO = null
        AppManager.instance.loginPropertyPhoneNational = null
        AppManager.instance.loginPropertyPhoneNumber = null
        AppManager.instance.loginPropertyNextPhoneVerification = null

        // return to the intro screen
        AppManager.instance.currentLoginStage = AppManager.LoginStage.INTRO
    }
}
