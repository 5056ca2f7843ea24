package co.lanvabex.login

import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.ContactsSyncManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.FacebookStandIn

@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {
    @Test
    fun facebookSignInReachesSetupWithSyncOn() { // J4
        val me = AppHost().socialSignIn(R.id.facebookLoginContainer)

        assertEquals(listOf(FacebookStandIn.id, FacebookStandIn.email), listOf(me.facebookId, me.email))
        assertEquals(AppManager.LoginStage.SETUP_PROFILE, AppManager.instance.currentLoginStage)
        // This sign-in must also turn on the provider's sync, not just log in.
        assertTrue(ContactsSyncManager.instance.facebookSyncActive)
    }
}
