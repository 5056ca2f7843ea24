package co.lanvabex.settings

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import co.lanvabex.R
import co.lanvabex.feed.Home
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.ContactsSyncManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.SharedPreferencesManager
import co.lanvabex.managers.SharedPreferencesManager.SharedPrefKey
import co.lanvabex.models.User
import co.lanvabex.playlists.find
import co.lanvabex.playlists.shows
import co.lanvabex.playlists.tap
import co.lanvabex.sequences.onboarding.OnboardingIntroActivity
import co.lanvabex.sequences.settings.SettingsFragment
import com.garlator.tfsdkui.TfSdkUiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.FacebookStandIn
import java.time.Duration

/** J29 and J35: the settings of a user at HOME, reached through the profile tab. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val home = Home()
    private val host = home.host

    /** The settings screen on top, once it shows all of [texts]: its view. */
    private fun settingsShowing(vararg texts: String): View {
        // Waits until the settings screen is on top with every one of [texts], so a screen still
        // loading is never returned.
        host.until { (AppRoutingManager.instance.getTopScreen() as? SettingsFragment)?.view?.let { v -> texts.all { find(v, it) != null } } == true }
        return (AppRoutingManager.instance.getTopScreen() as Fragment).requireView()
    }

    private fun openSettings(): View {
        home.start()
        host.view<View>(R.id.tabItemProfile).performClick()
        // isShown, not just presence: the button must be on screen before the tap.
        host.until { host.screen.findViewById<View>(R.id.buttonSettings)?.isShown == true }
        host.view<View>(R.id.buttonSettings).performClick()
        return settingsShowing("Music services", "Connected accounts", "Notifications", "Hearing test")
    }

    @Test
    @Config(qualifiers = "h1600dp") // the whole list on the screen
    fun listSwitchesLinksAndLogout() { // J29
        val list = openSettings()
        host.tap("Notifications", root = list).tap("OK", inDialog = true) // the permission explained, then asked
        host.tap("Likes and comments", root = settingsShowing("Likes and comments"))
        // Index 1 of the user's notification flags is the one this switch turned off.
        host.until { synchronized(home.b) { home.me.notifications[1] == false } }

        AppRoutingManager.instance.backPressed()
        FacebookStandIn.friends = listOf("fb-ola")
        val ola = home.b.addUser("ola").also { it.facebookId = "fb-ola" }
        host.tap("Connected accounts", root = settingsShowing("Connected accounts"))
        host.tap("Facebook", root = settingsShowing("Find friends from Facebook")) // signs in with Facebook, then syncs its friends
        host.until { synchronized(home.b) { home.me.facebookId == FacebookStandIn.id && ola.id in home.b.friends[home.me.id].orEmpty() } }
        FacebookStandIn.friends = listOf()
        assertTrue(ContactsSyncManager.instance.facebookSyncActive)

        AppRoutingManager.instance.backPressed()
        val links = listOf("Rate us", "Website", "Terms of use", "Copyright policy", "Privacy policy")
        // Each link leaves the settings screen, so every tap waits for it to show again.
        for (link in links) host.tap(link, root = settingsShowing(*links.toTypedArray()))
        // Offers come in tap order, one per link.
        assertEquals(listOf("market://details?id=co.lanvabex", "https://lanvabex.example", "https://lanvabex.example/terms",
            "https://lanvabex.example/copyright", "https://lanvabex.example/privacy"), host.offered.map { "${it.data}" })
        assertTrue(host.offered.all { it.action == Intent.ACTION_VIEW })
        host.tap("Log out", root = settingsShowing("Log out", "Version 3.0.1 (build: 30001)")).tap("Log out", inDialog = true)
        host.until { host.screen is OnboardingIntroActivity }
        // Logout clears both the current user id and the local user document.
        assertNull(AppManager.instance.currentUserId)
        assertNull(DBManager.instance.firstOrDefault(User::class.java))
    }

    @Test
    fun hearingTestOnBothEarsSetsUpThePersonalSound() { // J35
        host.tap("Hearing test", root = openSettings())
        host.tap("Take the hearing test", root = settingsShowing("Take the hearing test"))
        host.until { host.screen is TfSdkUiActivity && host.shows("Ready? We start with your right ear.") }

        host.view<View>(R.id.playBtnLayout).performClick()
        host.run().tap("Continue", inDialog = true) // no headphones here: the plug-in dialog
        for (ear in listOf("right", "left")) {
            host.until { host.shows("Test progress - $ear ear") }
            // Eight heard tones per ear, each followed by 2 s of app time.
            repeat(8) { host.view<View>(R.id.heardBtn).performClick(); host.run(Duration.ofSeconds(2)) }
            if (ear == "right") host.until { host.shows("Well done! Now the other ear.") }
        }
        host.until { host.screen !is TfSdkUiActivity }
        assertEquals("Hearing test done: you heard the tones on both ears.", ShadowToast.getTextOfLatestToast())
        assertTrue(SharedPreferencesManager.instance.getBoolean(SharedPrefKey.PREFS_GARLATOR_WAS_SETUP))

        host.tap("Personal sound", root = settingsShowing("Personal sound", "Reset hearing test"))
        // Turning on personal sound sets the equaliser flag.
        assertTrue(SharedPreferencesManager.instance.getBoolean(SharedPrefKey.PREFS_GARLATOR_EQ_ACTIVE))
    }
}
