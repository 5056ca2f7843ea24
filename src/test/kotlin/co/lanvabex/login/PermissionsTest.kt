package co.lanvabex.login

import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.ContactsSyncManager
import co.lanvabex.managers.PermissionManager
import co.lanvabex.sequences.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    @Test
    fun contactsAndLocationAllowedOthersSkippedThenFinishOpensMain() { // J8
        Robolectric.setupContentProvider(ContactsSyncTest.AddressBook::class.java, ContactsContract.AUTHORITY)
        val host = AppHost()
        val me = host.launchAt(AppManager.LoginStage.PERMISSION_REQUEST)
        host.recreate() // the device turns: the first two pages (Facebook, contacts) come back from their saved state
        val pager = host.view<ViewPager>(R.id.permissionsPager)
        val allow = listOf(R.string.permission_contacts_title, R.string.permission_gps_title).map { host.screen.getString(it) }
        repeat(pager.adapter!!.count - 1) {
            val page = pager.findViewWithTag<View>(pager.currentItem)
            val action = if (page.findViewById<TextView>(R.id.permissionTitle).text in allow) R.id.acceptPermission else R.id.skipComment
            page.findViewById<View>(action).performClick()
            host.run(Duration.ofSeconds(2))
        }
        assertEquals(host.screen.getString(R.string.finish), host.view<TextView>(R.id.permissionSkip).text.toString())
        host.view<View>(R.id.permissionSkip).performClick()
        host.until { host.screen is MainActivity }

        assertEquals(AppManager.LoginStage.HOME, AppManager.instance.currentLoginStage)
        assertTrue(PermissionManager.instance.hasPermission(PermissionManager.PermissionType.LOCATION))
        assertTrue(ContactsSyncManager.instance.contactSyncActive)
        host.until { synchronized(host.backend) { me.phoneContacts.toList() } == listOf("491701234567") } // the contacts went with it
    }
}
