package co.lanvabex.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.sequences.login.method.LoginPhoneRegionSelectActivity
import co.lanvabex.sequences.login.setup.SetupProfileActivity
import co.lanvabex.sequences.login.validate.ValidatePhoneNumberActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {

    @Test
    fun pickedRegionAndValidNumberLogIn() { // J2
        val host = AppHost().launch()
        host.view<View>(R.id.proceedToLogin).performClick()
        host.run()

        host.view<View>(R.id.regionButtonContainer).performClick()
        host.run()
        assertTrue(host.screen is LoginPhoneRegionSelectActivity)
        // The search must narrow the list to exactly one region, which the wait below checks.
        host.view<SearchView>(R.id.regionSearchField).setQuery("Germany", false)
        val regions = host.view<RecyclerView>(R.id.areaCodesRecycler)
        host.until { regions.adapter!!.itemCount == 1 && regions.findViewHolderForAdapterPosition(0) != null }
        regions.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        host.view<View>(R.id.regionConfirm).performClick()
        host.run()
        assertEquals("DE", host.view<TextView>(R.id.phoneCountryISO).text.toString())
        assertEquals("+49", host.view<TextView>(R.id.phoneAreaCode).text.toString())

        // A four-digit number must keep the login button hidden; the full 11 digits below must
        // show it.
        host.view<EditText>(R.id.phoneNumberEdit).setText("1512")
        host.run()
        assertEquals(View.GONE, host.view<View>(R.id.loginWithPhone).visibility)
        host.view<EditText>(R.id.phoneNumberEdit).setText("15123456789")
        host.run()
        assertEquals(View.VISIBLE, host.view<View>(R.id.loginWithPhone).visibility)
        host.view<View>(R.id.loginWithPhone).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.doubleLayoutRight).performClick()
        host.until { host.screen is ValidatePhoneNumberActivity }

        val user = synchronized(host.backend) { host.backend.users.values.single() }
        // Stored with the region's 49 in front and no plus.
        assertEquals("4915123456789", user.phone)
        assertEquals(user.id, AppManager.instance.currentUserId)
        assertEquals(AppManager.LoginStage.PHONE_VALIDATION, AppManager.instance.currentLoginStage)
    }

    @Test
    fun wrongCodeClearsAndTheResentCodeValidates() { // J3
        val host = AppHost().phoneLogin()
        val userId = AppManager.instance.currentUserId!!
        val digits = listOf(R.id.codeDigit1, R.id.codeDigit2, R.id.codeDigit3, R.id.codeDigit4).map { host.view<TextView>(it) }
        // One more than the real code, wrapped and zero-padded, always differs from it and keeps
        // four digits: 0042 -> 0043, 9999 -> 0000.
        val wrong = "%04d".format((host.backend.validationCodeFor(userId)!!.toInt() + 1) % 10000)
        host.typeCode(wrong)
        // Zero time runs pending work without advancing the clock, so the typed digits are read
        // before the refusal clears them.
        host.run(Duration.ZERO)
        assertEquals(wrong, digits.joinToString("") { it.text })
        host.until { digits.all { it.text.isEmpty() } }
        assertTrue(host.screen is ValidatePhoneNumberActivity)

        val resend = host.view<TextView>(R.id.smsCodeResendButton)
        assertFalse(resend.isEnabled)
        // The next-verification time is in seconds, so now / 1000 ends the wait at once.
        AppManager.instance.loginPropertyNextPhoneVerification = System.currentTimeMillis() / 1000 // the minute is over
        host.until { resend.isEnabled }
        resend.performClick()
        // Resending starts a new wait, which disables the button again.
        host.until { !resend.isEnabled }
        // Read after the resend, so this is the new code.
        host.typeCode(host.backend.validationCodeFor(userId)!!)
        host.until { host.screen is SetupProfileActivity }
        assertEquals(AppManager.LoginStage.SETUP_PROFILE, AppManager.instance.currentLoginStage)
    }
}
