/*
 * Shows a screen where the user types a four-digit SMS code for a phone number passed in the
 * launching intent. onCreate reads the country ISO and national number, formats them with
 * libphonenumber, builds the view model, and then wires the contact link, the Rx bindings and the
 * numpad. Numpad taps go to the view model, and its streams drive the digit views, the loader
 * dialog and the code-validated handler. All subscriptions share one CompositeDisposable, which is
 * disposed in onDestroy. A countdown keeps the resend button disabled until its value reaches
 * zero.
 */
package co.lanvabex.sequences.login.validate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.extensions.showELog
import co.lanvabex.global.extensions.stripNonDigits
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RoutingScreen
import co.lanvabex.managers.RoutingScreenFactory

import com.jakewharton.rxbinding2.view.clicks

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.android.synthetic.main.activity_validate_phone_number.*

import java.util.concurrent.TimeUnit

class ValidatePhoneNumberActivity: RoutingScreen() {

    internal lateinit var viewModel: ValidatePhoneNumberViewModel
    /**
     * Holds the four code views in display order, so index i shows character i of the entered
     * code.
     */
    internal lateinit var codeDigits: List<TextView>
    private var disposableSubscription = CompositeDisposable()
    private val loaderValidationProgress = LoaderDialog(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_phone_number)

        codeDigits = listOf(codeDigit1, codeDigit2, codeDigit3, codeDigit4)

        // These extra keys match the query parameter names in the companion's queryFormat.
        val countryCode = intent.getStringExtra("countryISO")
        val nationalNumber = intent.getStringExtra("nationalNumber")

        val phoneNumberUtil = PhoneNumberUtil.createInstance(this)
        val globalFormat = phoneNumberUtil.format(
            phoneNumberUtil.parse(nationalNumber, countryCode),
            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
        )
        // The view model receives both the raw parts and the international string, and that string
        // is used for display and for the support email.
        viewModel = ValidatePhoneNumberViewModel(this, countryCode, nationalNumber, globalFormat)

        verificationPhone.setText(
            String.format(
                getString(R.string.phone_verification_target),
                viewModel.internationalFormattedNumber
            )
        )

        initializeContactUs()
        initializeBindings()
        initializeNumpad()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops the one-second interval and every click and view-model subscription
        // added to this container.
        disposableSubscription.dispose()
    }


    //region Initializing

    override fun initializeFromArguments() {
        // Registers this instance on the routing manager's navigation stack.
        AppRoutingManager.instance.addNavigationStackInstance(this)
    }

    private fun initializeBindings() {
        disposableSubscription.add(
            switchLoginMethod.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The view model is reset before the screen is popped with the routing
                    // manager's back action.
                    viewModel.resetLoginMethod()
                    AppRoutingManager.instance.backPressed()
                }
        )

        disposableSubscription.add(
            smsCodeResendButton.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A successful resend request starts another countdown, which disables the
                    // button again. Errors are only logged, with an empty message when the error
                    // has none.
                    viewModel
                        .requestValidationCode()
                        .subscribeBy(
                            onSuccess = {
                                initializeCountdownTimer()
                            },
                            onError = { error ->
                                showELog(error.message ?: "")
                            }
                        )
                }
        )

        // Fills each digit view from the code text, for example "42" gives "4", "2", "", "".
        // Characters beyond the fourth are not shown.
        disposableSubscription.add(
            viewModel.enteredValidationCode
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->
                    codeDigits.forEachIndexed { index, digit ->
                        digit.text = if (text.length > index) text[index].toString() else ""
                    }
                }
        )

        // Each codeValidated emission is handed to the closure on the main thread.
        disposableSubscription.add(
            viewModel.codeValidated
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ValidatePhoneNumberActivityInitializeBindingsClosure4(this))
        )

        // Shows the loader while validation is in progress and dismisses it once progress ends.
        disposableSubscription.add(
            viewModel.codeValidationInProgress
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { inProgress ->
                    if (inProgress) {
                        loaderValidationProgress.show()
                    } else {
                        loaderValidationProgress.dismiss()
                    }
                })

        // The countdown starts as soon as the screen opens, and its first tick arrives at once
        // because the initial delay is 0.
        initializeCountdownTimer()
    }

    private fun initializeContactUs() {
        val txt = getString(R.string.phone_verification_contact_us)
        val contactUs = getString(R.string.contact_us)
        val content = SpannableString(txt)
        val contactUsUnderline = UnderlineSpan()
        // The contact-us string must appear inside the message text. Only its first occurrence is
        // underlined, and the span covers exactly its length.
        content.setSpan(
            contactUsUnderline,
            txt.indexOf(contactUs),
            txt.indexOf(contactUs) + contactUs.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        smsCodeContactUs.setText(content)

        smsCodeContactUs.setOnClickListener {
            // A plain-text ACTION_SEND lets any sharing or mail app handle it. EXTRA_EMAIL takes
            // an array of addresses.
            val intent = Intent(Intent.ACTION_SEND)
            intent.setType("text/plain")
            intent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(getString(R.string.email_support))
            )
            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.phone_verification_support_email_subject)
            )
            // The body gets the formatted number with non-digits stripped, so "+44 20 7946 0000"
            // becomes "442079460000".
            intent.putExtra(
                Intent.EXTRA_TEXT,
                String.format(
                    getString(R.string.phone_verification_support_email_body),
                    viewModel.internationalFormattedNumber.stripNonDigits()
                )
            )
            // The chooser lists the matching apps. If no activity can handle the intent, the
            // exception is caught and only its stack trace is printed.
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.contact_us)))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    internal fun initializeCountdownTimer() {
        // The interval emits 0, 1, 2, … each second. Each tick is mapped and passed through
        // takeUntil, and the subscriber treats the result as the seconds left.
        disposableSubscription.add(
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(ValidatePhoneNumberActivityInitializeCountdownTimerClosure)
                .takeUntil(ValidatePhoneNumberActivityInitializeCountdownTimerClosure2)
                .subscribe { secondsToCountdown ->
                    if (secondsToCountdown <= 0) {
                        // At zero or below, the button returns to its request label, becomes
                        // enabled and gets the stroked background with dark text.
                        smsCodeResendButton.text = getString(R.string.phone_verification_request_code)
                        smsCodeResendButton.isEnabled = true
                        smsCodeResendButton.setBackgroundResource(R.drawable.selector_background_white_stroke_50dp)
                        smsCodeResendButton.setTextColor(ContextCompat.getColor(this, R.color.colorLightBlack))
                    } else {
                        // While time remains, the label shows the remaining time through
                        // toTimeString.
                        smsCodeResendButton.text = String.format(
                            getString(R.string.phone_verification_request_code_timeout),
                            secondsToCountdown.toTimeString()
                        )
                        smsCodeResendButton.isEnabled = false
                        // Resource 0 clears the background while the button is disabled.
                        smsCodeResendButton.setBackgroundResource(0)
                        smsCodeResendButton.setTextColor(Color.WHITE)
                    }
                }
        )
    }

    private fun initializeNumpad() {

        // Each button's view tag must hold its digit, because the tag's string form is what the
        // view model receives.
        listOf(numPad0, numPad1, numPad2, numPad3, numPad4, numPad5, numPad6, numPad7, numPad8, numPad9).forEach {
            it.setOnClickListener { view ->
                viewModel.numPadDigitTapped(view.tag.toString())
            }
        }

        // Delete carries no digit, so the view model only needs to remove the last entered
        // character.
        numPadDel.setOnClickListener { view ->
            viewModel.numPadDelTapped()
        }
    }

    //endregion

    //region Companion

    companion object: RoutingScreenFactory {
        /**
         * These companion values describe the routing URL for this screen. queryFormat's two
         * placeholders take the country ISO and the national number in that order.
         */
        override var urlHost: String = "validatePhone"
        override var queryFormat: String? = "countryISO=%s&nationalNumber=%s"
        override var arguments: MutableList<Bundle>? = null
        override var screenClass: Class<*> = ValidatePhoneNumberActivity::class.java
        override var fragmentContainerId: Int? = null

        /**
         * Both values are base64url-encoded before they are placed into the query, giving
         * "<base>?countryISO=<enc>&nationalNumber=<enc>". queryFormat is asserted non-null here.
         */
        fun getInitializationUrl(countryISO: String, nationalNumber: String): String =
            "${getUrlBase()}?${String.format(queryFormat!!, countryISO.toBase64UrlEncoded(), nationalNumber.toBase64UrlEncoded())}"
    }

    //endregion
}
