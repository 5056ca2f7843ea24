/*
 * Stores a user's id in preferences, writes the user document to the database, then starts a
 * background refresh of login stage data and playlist updates.
 */
package co.lanvabex.managers

import co.lanvabex.models.User
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SharedPreferencesManagerMigratePreferencesClosure2(private val manager: SharedPreferencesManager) : Function1<User, Unit> {
    override fun invoke(user: User) {
        //save user's id to preferences and insert user document in db
        manager.putString(SharedPreferencesManager.SharedPrefKey.PREFS_USER_ID, user.id)
        DBManager.instance.insertOrUpdateDocument(user)

        // Runs in GlobalScope, so invoke returns before the refresh and playlist load finish;
        // inside the coroutine, loadPlaylistUpdates starts only after refreshLoginStageData
        // returns.
        GlobalScope.launch {
            AppManager.instance.refreshLoginStageData()
            manager.loadPlaylistUpdates(0)
        }
    }
}
