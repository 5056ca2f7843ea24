package co.lanvabex.login

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AvatarSelectionTest {
    @Test
    fun presetAvatarGoesBackToSetup() { // J7
        val host = AppHost()
        val me = host.launchAt(AppManager.LoginStage.SETUP_PROFILE, "")
        host.view<View>(R.id.setupAvatar).performClick()
        host.run()
        val dialog = ShadowDialog.getLatestDialog()
        val presets = dialog.findViewById<RecyclerView>(R.id.avatarPresetsRecycler)
        // Wait until all four presets are bound and row 2 is laid out; before that
        // findViewHolderForAdapterPosition returns null and the click below would fail.
        host.until { presets.adapter!!.itemCount == 4 && presets.findViewHolderForAdapterPosition(2) != null }
        presets.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.finishAvatarSelection).performClick()
        host.run()

        // The chosen avatar is only checked after setup is continued, on the profile the backend
        // then holds.
        host.continueSetup("Dana", "Levi", "Dana")
        // Row 2 is expected to hold presetAvatars[1]. The profile is read under host.backend's
        // lock, like every backend read in these tests.
        assertEquals(host.backend.presetAvatars[1], synchronized(host.backend) { me.profile!!.urlAvatarImage })
    }
}
