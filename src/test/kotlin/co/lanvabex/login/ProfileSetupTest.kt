package co.lanvabex.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import co.lanvabex.AppHost
import co.lanvabex.R
import co.lanvabex.managers.AppManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileSetupTest {
    @Test
    fun takenUsernameIsRefusedThenTheProfileIsSetUp() { // J6
        val host = AppHost()
        host.backend.addUser("taken")
        // An empty username leaves the field for the test to fill.
        val me = host.launchAt(AppManager.LoginStage.SETUP_PROFILE, "")
        host.view<EditText>(R.id.setupFirstName).setText("Dana")
        host.view<EditText>(R.id.setupLastName).setText("Levi")
        host.view<EditText>(R.id.setupUsername).setText("dana levi") // lowercase with a space, as a paste brings it
        // The field lowercases its input and turns spaces into underscores.
        assertEquals("dana_levi", host.view<EditText>(R.id.setupUsername).text.toString())
        // Lowercased, this becomes "taken", which the backend already holds.
        host.view<EditText>(R.id.setupUsername).setText("Taken")
        // The refusal shows as a status icon and a hidden Continue button.
        host.until { host.view<ImageView>(R.id.usernameValidationStatus).drawable != null && host.view<View>(R.id.setupProfileContinue).visibility == View.GONE }

        host.view<View>(R.id.setupGenderFemale).performClick()
        // "Dana Levi" is saved as dana_levi through the same rewrite as above.
        host.continueSetup("Dana", "Levi", "Dana Levi")
        assertEquals(AppManager.LoginStage.PERMISSION_REQUEST, AppManager.instance.currentLoginStage)
        synchronized(host.backend) {
            assertEquals(listOf("dana_levi", "Dana", "Levi", "FEMALE"), listOf(me.username, me.profile!!.firstName, me.profile!!.lastName, me.profile!!.metaGender))
        }
    }
}
