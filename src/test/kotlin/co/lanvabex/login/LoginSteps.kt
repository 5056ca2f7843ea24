package co.lanvabex.login

import android.content.Context
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.sequences.login.permissions.LoginPermissionsActivity
import co.lanvabex.sequences.login.setup.SetupProfileActivity
import co.lanvabex.sequences.login.validate.ValidatePhoneNumberActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.BackendStandIn

/** The phone login (J2) as a user with a German SIM does it, from the app's start to the code screen. */
internal fun AppHost.phoneLogin(): AppHost {
    val telephony = ApplicationProvider.getApplicationContext<Context>().getSystemService(TelephonyManager::class.java)
    // The region comes from the network country. With "de", the bare number below is expected to
    // be sent as 4915123456789 (see PhoneLoginTest).
    shadowOf(telephony).setNetworkCountryIso("de")
    launch()
    view<View>(R.id.proceedToLogin).performClick()
    run()
    view<EditText>(R.id.phoneNumberEdit).setText("15123456789")
    run()
    view<View>(R.id.loginWithPhone).performClick()
    // The number goes out only after the right-hand button of the confirm dialog.
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.doubleLayoutRight).performClick()
    return until { screen is ValidatePhoneNumberActivity }
}

/** A new user's social sign-in (J4, J5) from the app's start through the login method [container]: the user the stand-in made. */
internal fun AppHost.socialSignIn(container: Int): BackendStandIn.UserRec {
    launch()
    view<View>(R.id.proceedToLogin).performClick()
    run()
    view<View>(container).performClick()
    until { screen is SetupProfileActivity }
    // single() throws unless the backend holds exactly one user, so this fits only a backend with
    // no users added beforehand.
    return synchronized(backend) { backend.users.values.single() }
}

/** Taps a code on the numpad (its keys are tagged with their digits). */
internal fun AppHost.typeCode(code: String) = code.forEach { screen.window.decorView.findViewWithTag<View>(it.toString()).performClick() }

/** A user who got as far as [stage]: known to the stand-in and in the app's store, as the login steps left them. */
internal fun AppHost.launchAt(stage: AppManager.LoginStage, username: String = "dana"): BackendStandIn.UserRec {
    // The phone is the one the phone login would store: country code 49 and no plus.
    val me = backend.addUser(username, phone = "4915123456789")
    // The user id must be set before the account fetch below, which reads the current user.
    AppManager.instance.currentUserId = me.id
    // The local store gets the same account document the login steps would have saved.
    DBManager.instance.insertOrUpdateDocument(RESTManager.instance.getUserAccount().blockingFirst())
    // The stage is set before launch so the app opens straight onto that stage's screen.
    AppManager.instance.currentLoginStage = stage
    launch()
    return me
}

/**
 * Fills in the setup names and taps Continue once it shows. Continue stays hidden until the form
 * is accepted. Returns when the permissions screen is up.
 */
internal fun AppHost.continueSetup(first: String, last: String, username: String) {
    view<EditText>(R.id.setupFirstName).setText(first)
    view<EditText>(R.id.setupLastName).setText(last)
    view<EditText>(R.id.setupUsername).setText(username)
    until { view<View>(R.id.setupProfileContinue).visibility == View.VISIBLE }
    view<View>(R.id.setupProfileContinue).performClick()
    until { screen is LoginPermissionsActivity }
}
