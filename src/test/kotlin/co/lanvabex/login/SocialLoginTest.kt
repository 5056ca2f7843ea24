package co.lanvabex.login

import android.view.View
import android.widget.EditText
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.sequences.login.setup.SetupProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.GoogleSignInStandIn

@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {
    @Test
    fun googleSignInReachesSetupWithItsNames() { // J5
        val host = AppHost().launch()
        host.view<View>(R.id.proceedToLogin).performClick()
        host.run()
        host.view<View>(R.id.gmailLoginContainer).performClick()
        host.until { host.screen is SetupProfileActivity }

        val me = synchronized(host.backend) { host.backend.users.values.single() }
        assertEquals(listOf(GoogleSignInStandIn.id, GoogleSignInStandIn.email), listOf(me.googleId, me.email))
        assertEquals(AppManager.LoginStage.SETUP_PROFILE, AppManager.instance.currentLoginStage)
        assertEquals("Levi", host.view<EditText>(R.id.setupLastName).text.toString())
    }
}
