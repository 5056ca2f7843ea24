package co.lanvabex.login

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.ContactsSyncManager
import co.lanvabex.sequences.settings.SettingsFragment
import co.lanvabex.sequences.settings.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsSyncTest {
    /** The device's address book, holding the friend's number. */
    class AddressBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns one single-column row, whatever uri, projection or selection is
         * asked for. The number has a plus and spaces, while the backend's friend has digits only,
         * so the match depends on the app normalising it.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)).apply { addRow(arrayOf("+49 170 1234567")) }
        /**
         * Writes are ignored, so the address book stays the same for each test that registers it.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Depth-first search for a TextView whose text equals [text] exactly. Leaves that aren't
     * TextViews, and groups with no match, give null.
     */
    private fun View.withText(text: String): View? = if (this is TextView && this.text == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(text) } }

    @Test
    fun contactsSwitchLinksTheFriendWhoseNumberIsOnThePhone() { // J33
        // The provider must be registered under ContactsContract.AUTHORITY before the app queries
        // contacts, or the resolver finds nothing to read.
        Robolectric.setupContentProvider(AddressBook::class.java, ContactsContract.AUTHORITY)
        val host = AppHost()
        val friend = host.backend.addUser("friend", phone = "491701234567")
        val me = host.launchAt(AppManager.LoginStage.HOME)
        // Settings opens with the connect-social screen stacked on top of it, by route rather than
        // by taps.
        AppRoutingManager.instance.createNavigationStack(AppRoutingManager.instance.generateMultiPath(SettingsFragment.getInitializationUrl(),
            SettingsFragment.getInitializationUrl(SettingsViewModel.SettingScreenType.CONNECT_SOCIAL)))
        val contacts = host.screen.getString(R.string.settings_social_contacts)
        // The switch toggles from the label's grandparent, taken here as the row, so the label
        // itself isn't clicked.
        host.until { host.screen.window.decorView.withText(contacts) != null }
        (host.screen.window.decorView.withText(contacts)!!.parent.parent as View).performClick()

        // Linking happens after the toggle, so the friends entry is polled until it exists and
        // only then compared.
        host.until { synchronized(host.backend) { host.backend.friends[me.id] } != null }
        assertEquals(setOf(friend.id), synchronized(host.backend) { host.backend.friends[me.id] })
        assertTrue(ContactsSyncManager.instance.contactSyncActive) // the switch stays on
    }
}
