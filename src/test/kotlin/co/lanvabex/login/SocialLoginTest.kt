package co.lanvabex.login

import android.widget.EditText
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.GoogleSignInStandIn

@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {
    @Test
    fun googleSignInReachesSetupWithItsNames() { // J5
        val host = AppHost()
        val me = host.socialSignIn(R.id.gmailLoginContainer)

        assertEquals(listOf(GoogleSignInStandIn.id, GoogleSignInStandIn.email), listOf(me.googleId, me.email))
        assertEquals(AppManager.LoginStage.SETUP_PROFILE, AppManager.instance.currentLoginStage)
        // The last name is prefilled from the sign-in account.
        assertEquals("Levi", host.view<EditText>(R.id.setupLastName).text.toString())
    }
}
