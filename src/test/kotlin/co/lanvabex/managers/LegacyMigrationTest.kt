package co.lanvabex.managers

import androidx.test.core.app.ApplicationProvider
import co.lanvabex.AppHost
import co.lanvabex.LanvabexApplication
import co.lanvabex.models.Playlist
import com.pddstudio.preferences.encrypted.EncryptedPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LegacyMigrationTest {

    @Test
    fun anOldAccountIsMigratedOnStartAndLandsHome() { // J34
        val host = AppHost()
        // oldId links this user to the numeric id stored in the old preferences below.
        val old = host.backend.addUser("olduser", phone = "972501234567").apply { oldId = 4242L }
        val playlist = host.backend.addPlaylist(old.id, "Old favourites")
        // An update over the old version: its encrypted preferences are there, and this version hasn't run yet
        val app = ApplicationProvider.getApplicationContext<LanvabexApplication>()
        // Written under the old version's preference name and keys. The phone and id must match
        // the old user for the migration to find them.
        EncryptedPreferences.Builder(app).withEncryptionPassword("ENC_PASSPHRASE_PLACEHOLDER").withPreferenceName("MUGO").build().edit()
            .putString("userPhone", "972501234567").putLong("com.mugo.global.managers.userId", 4242L)
            .putString("sharedPrefKeyCurrentOnboardingStep", "home").commit()
        // Without the migrated flag, the next onCreate runs the migration again.
        SharedPreferencesManager.instance.removeKey(SharedPreferencesManager.SharedPrefKey.PREFS_DATA_MIGRATED)

        // onCreate is called a second time, now with the old preferences in place.
        app.onCreate()
        // The migration fetches both the user and their playlists, so up to 600 steps are allowed.
        host.until(steps = 600) { AppManager.instance.currentUser?.id == old.id && DBManager.instance.find<Playlist>("id" to playlist.id).isNotEmpty() }
        assertEquals(AppManager.LoginStage.HOME, AppManager.instance.currentLoginStage)
        assertEquals("972501234567", AppManager.instance.loginPropertyPhoneNumber)
    }
}
