package co.lanvabex

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.lanvabex.managers.AppManager
import co.lanvabex.sequences.login.method.LoginActivity
import co.lanvabex.sequences.login.setup.SetupProfileActivity
import co.lanvabex.sequences.onboarding.OnboardingIntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun newUserSeesTheIntroThenLogin() { // J1
        val host = AppHost().launch()
        assertTrue(host.screen is OnboardingIntroActivity)
        assertEquals(3, host.view<ViewPager>(R.id.introPager).adapter!!.count)
        assertTrue(host.view<TextView>(R.id.termsField).text.isNotBlank())
        val page = host.view<ViewPager>(R.id.introPager).currentItem // the pages turn by themselves
        host.run(java.time.Duration.ofSeconds(6))
        assertEquals((page + 1) % 3, host.view<ViewPager>(R.id.introPager).currentItem)

        host.view<android.view.View>(R.id.proceedToLogin).performClick()
        host.run()
        assertTrue(host.screen is LoginActivity)
    }

    @Test
    fun storedStageOpensItsScreen() {
        AppManager.instance.currentUserId = "user-1"
        AppManager.instance.currentLoginStage = AppManager.LoginStage.SETUP_PROFILE
        val host = AppHost().launch()
        assertTrue(host.screen is SetupProfileActivity)
    }
}
