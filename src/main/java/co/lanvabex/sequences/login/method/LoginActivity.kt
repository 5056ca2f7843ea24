/*
 * Runs the login screen and drives phone, Facebook and Google sign-in through a LoginViewModel.
 * onCreate must create the view model before the binding and listener setup, because both read its
 * streams and current values. Typed phone text flows into the view model, and the view model's
 * country, area code and validity streams flow back to the labels and the phone login button. Each
 * social login shows the loader dialog. On success it logs an analytics signup event and rebuilds
 * the navigation stack through AppManager. On failure it dismisses the loader and shows an error
 * popup, unless the user cancelled.
 */
package co.lanvabex.sequences.login.method

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.lanvabex.R
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreen
import co.lanvabex.managers.RoutingScreenFactory

import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

@SuppressLint("Registered")
class LoginActivity : RoutingScreen() {
    /**
     * Supplies the routing data for reaching this screen under the "login" host, with no fragment
     * container, query format or arguments; the overridden members just return the
     * RoutingScreenFactory defaults.
     */
    companion object : RoutingScreenFactory {
        override var urlHost = "login"
        override var fragmentContainerId: Int? = null
        override var queryFormat: String? = null
        override var arguments: MutableList<Bundle>? = null

        override var screenClass: Class<*> = LoginActivity::class.java

        override val fullPathFormat: String
            get() {return super.fullPathFormat}

        override fun getUrlBase(encode: Boolean): String {return super.getUrlBase(encode)}

        override fun createInstance(bundle: Bundle?) : RoutingFragment? {return super.createInstance(bundle)}

        /**
         * Matched in onActivityResult to pick out the region picker's result from other requests.
         */
        const val REQUEST_CODE_REGION_SELECTION = 1323

        /**
         * Recomputed on each read by calling getUrlBase with its default argument.
         */
        val initializationUrl: String
            get() {
                return getUrlBase()
            }
    }

    private val disposableSubscription = CompositeDisposable()
    internal lateinit var viewModel: LoginViewModel

    /**
     * Built with this activity at construction and left non-private so the phone-confirm closures
     * can dismiss it through their activity reference.
     */
    val loadLoginProgress = LoaderDialog(this)

    //Lifecycle Functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Must come before initializeBindings and initializeListeners, which both dereference this
        // lateinit property.
        viewModel = LoginViewModel(this)
        initializeViews()
        initializeBindings()
        initializeListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the binding subscriptions added to this container so they stop writing to this
        // activity's views.
        disposableSubscription.dispose()
    }

    //Initialization Functions
    private fun initializeViews() {

    }

    private fun initializeBindings() {
        disposableSubscription.add(viewModel.countryISO.observeOn(AndroidSchedulers.mainThread()).subscribe {
            (findViewById(R.id.phoneCountryISO) as TextView).text = it
        })
        // Turns the numeric area code into a dialling prefix, for example 63 becomes "+63"; the
        // "%d" format needs an integer value.
        disposableSubscription.add(viewModel.areaCode.map { String.format("+%d", it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    (findViewById(R.id.phoneAreaCode) as TextView).text = it
                })
        // Hides the phone login button entirely while the number is not valid, so it can only be
        // pressed for a valid number.
        disposableSubscription.add(viewModel.isPhoneValid.observeOn(AndroidSchedulers.mainThread()).subscribe {
            (findViewById(R.id.loginWithPhone) as TextView).visibility = if (it) View.VISIBLE else View.GONE
        })
        // textChanges emits the current text on subscription and again after every edit, so the
        // view model starts with whatever the field already holds.
        disposableSubscription.add((findViewById(R.id.phoneNumberEdit) as EditText).textChanges().subscribe {
            viewModel.setTypedPhoneNumber(it.toString())
        })

        (findViewById(R.id.phoneNumberEdit) as EditText).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // Comparing with true treats a missing current value the same as an invalid
                    // number, so the keyboard's Done key is ignored then.
                    if (viewModel.isPhoneValid.value == true) {
                        performPhoneLogin()
                    }
                }
            }

            // Returning false marks the action as not consumed, so the default editor action
            // handling still runs after any login prompt.
            false
        }
    }

    private fun initializeListeners() {
        (findViewById(R.id.regionButtonContainer) as LinearLayout).setOnClickListener {
            // Opens the region picker with the current ISO code, or "ZZ" when none is set. On
            // RESULT_OK, the callback stores the returned code, falling back to "ZZ" when the
            // intent or its extra is missing.
            AppRoutingManager.instance.createNavigationStack(LoginPhoneRegionSelectActivity.getInitializationUrl(viewModel.countryISO.value ?: "ZZ", REQUEST_CODE_REGION_SELECTION)) { resultCode, intent ->
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.setCountryISOCode(intent?.getStringExtra("selectedISOCode") ?: "ZZ")
                }
            }
        }

        (findViewById(R.id.loginWithPhone) as TextView).setOnClickListener {
            performPhoneLogin()
        }

        (findViewById(R.id.facebookLoginContainer) as ConstraintLayout).setOnClickListener {
            // The loader stays visible until the login stream emits or fails; both callbacks below
            // dismiss it.
            loadLoginProgress.show()

            viewModel.performFacebookLogin(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        it.printStackTrace()
                        loadLoginProgress.dismiss()

                        when (it) {
                            // The error is matched by equality against the view model's shared
                            // error objects; only the Facebook path checks for missing
                            // permissions.
                            LoginViewModel.socialLoginMissingPermissions -> {
                                PopupDialog.PopupDialogBuilder()
                                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                        .setTitle(getString(R.string.popup_title_login_permission_error))
                                        .setBody(getString(R.string.popup_body_login_permission_error))
                                        .setDismissButton(getString(R.string.ok), null)
                                        .build(this@LoginActivity)
                                        .show()
                            }

                            // A user cancel only closes the loader, with no popup.
                            LoginViewModel.socialLoginErrCancelled -> {
                                //do nothing
                            }

                            else -> {
                                PopupDialog.PopupDialogBuilder()
                                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                        .setTitle(getString(R.string.popup_title_login_error))
                                        .setBody(getString(R.string.popup_body_login_error))
                                        .setDismissButton(getString(R.string.ok), null)
                                        .build(this@LoginActivity)
                                        .show()
                            }
                        }
                    }, onNext = {
                        loadLoginProgress.dismiss()

                        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SIGNUP.addParam("method", "facebook"))

                        AppManager.instance.initializeNavigationStack()
                    })
        }

        (findViewById(R.id.gmailLoginContainer) as ConstraintLayout).setOnClickListener {
            loadLoginProgress.show()

            // Follows the same flow as the Facebook login, but it has no missing-permissions case,
            // so every error except a cancel gets the generic popup.
            viewModel.performGoogleLogin(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        it.printStackTrace()
                        loadLoginProgress.dismiss()

                        when (it) {
                            LoginViewModel.socialLoginErrCancelled -> {
                                //do nothing
                            }

                            else -> {
                                PopupDialog.PopupDialogBuilder()
                                        .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_ERROR)
                                        .setTitle(getString(R.string.popup_title_login_error))
                                        .setBody(getString(R.string.popup_body_login_error))
                                        .setDismissButton(getString(R.string.ok), null)
                                        .build(this@LoginActivity)
                                        .show()
                            }
                        }
                    }, onNext = {
                        loadLoginProgress.dismiss()

                        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SIGNUP.addParam("method", "google"))

                        AppManager.instance.initializeNavigationStack()
                    })
        }
    }

    //Other Functions
    private fun performPhoneLogin() {
        // Asks the user to confirm the formatted number, which is inserted into the body string's
        // format placeholder. The popup cannot be cancelled, so the user must pick either
        // re-enter, which just closes it, or proceed, which runs the confirm closure with this
        // activity.
        PopupDialog.PopupDialogBuilder()
                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_NOTIFICATION)
                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                .setTitle(getString(R.string.popup_title_login_phone_confirm))
                .setBody(getString(R.string.popup_body_login_phone_confirm).format(viewModel.getFormattedPhoneNumber()))
                .setCancelable(false)
                .setDismissButton(getString(R.string.reenter), null)
                .setActionButton(getString(R.string.proceed), LoginActivityPerformPhoneLoginConfirmPhoneClosure(this))
                .build(this)
                .show()
    }

    //Misc Overrides
    override fun initializeFromArguments() {
        // Registers this screen with the routing manager's navigation stack when it is set up from
        // its arguments.
        AppRoutingManager.instance.addNavigationStackInstance(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_REGION_SELECTION -> {
                if (resultCode == Activity.RESULT_OK) {
                    // When no ISO code extra is present, the return exits the method before the
                    // super call below.
                    viewModel.setCountryISOCode(data?.getStringExtra("selectedISOCode") ?: return)
                }
            }
        }

        // Reached for every request code, including ones this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
