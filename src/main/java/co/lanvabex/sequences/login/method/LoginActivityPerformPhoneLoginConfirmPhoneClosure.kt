/*
 * Runs the phone login once the number is confirmed. It shows a progress dialog, then observes the
 * view model's performPhoneLogin on the main thread. On each emitted value it dismisses the
 * dialog, logs a phone signup event and opens phone validation for the chosen country and typed
 * number. Errors go to a separate handler that receives this closure.
 */
package co.lanvabex.sequences.login.method

import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.login.validate.ValidatePhoneNumberActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

internal class LoginActivityPerformPhoneLoginConfirmPhoneClosure(val activity: LoginActivity): (String) -> Unit {

    override fun invoke(p1: String) {

        activity.loadLoginProgress.show()

        // countryISO must hold a value by the time a result arrives, or the !! throws. The
        // validation URL is pushed with false as the second argument to createNavigationStack.
        activity.viewModel.performPhoneLogin().observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = LoginActivityPerformPhoneLoginConfirmPhoneClosure1x1(this),
                onNext = {
                    activity.loadLoginProgress.dismiss()

                    AnalyticsLogger.instance.logEvent(
                            AnalyticsLogger.AnalyticsEvent.SIGNUP.addParam(
                                    "method",
                                    "phone"
                            )
                    )

                    val initializationURL = ValidatePhoneNumberActivity.getInitializationUrl(
                            activity.viewModel.countryISO.value!!,
                            activity.viewModel.getTypedPhoneNumber()
                    )

                    AppRoutingManager.instance.createNavigationStack(
                            initializationURL,
                            false
                    )
                }
        )
    }
}
