/*
 * Handles the result of checking the phone verification code. On true it logs the verified-phone
 * analytics event and starts the app's navigation stack. On false it shakes and clears each code
 * digit field on the main thread, then launches a second coroutine that is given this consumer and
 * the animation job.
 */
package co.lanvabex.sequences.login.validate

import android.view.animation.AnimationUtils
import co.lanvabex.R
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.AppManager
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ValidatePhoneNumberActivityInitializeBindingsClosure4(internal val activity: ValidatePhoneNumberActivity)
    : Consumer<Boolean> {
    override fun accept(validated: Boolean) {

        if (validated) {

            // code was validated!!!
            AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.VERIFIED_PHONE)

            // start the rest of the app
            AppManager.instance.initializeNavigationStack()

        } else {

            // animate input fields and error

            val shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake_up_down)

            val animJob = GlobalScope.launch(Dispatchers.Main) {

                // Walks the digits from last to first, so the fields empty right to left; each
                // digit waits 100 ms, shakes, then is cleared 70 ms later, so four digits take
                // about 680 ms.
                for (i in activity.codeDigits.size - 1 downTo 0) {
                    val digit = activity.codeDigits[i]
                    delay(100)
                    digit.startAnimation(shakeAnimation)
                    delay(70)
                    digit.text = ""
                }
            }

            GlobalScope.launch(Dispatchers.Main,
                    block = ValidatePhoneNumberActivityInitializeBindingsClosure4x1(this, animJob))
        }
    }
}
