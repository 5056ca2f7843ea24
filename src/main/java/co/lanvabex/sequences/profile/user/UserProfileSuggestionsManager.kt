/*
 * Picks the next profile suggestion to show and records dismissals in shared preferences. Each
 * type stores an expiry time under its own key, and getNextSuggestion returns the first type in a
 * fixed order that is not dismissed or already satisfied.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.R
import co.lanvabex.managers.ContactsSyncManager
import co.lanvabex.managers.SharedPreferencesManager
import co.lanvabex.managers.SharedPreferencesManager.SharedPrefKey

class UserProfileSuggestionsManager {

    companion object {
        val instance by lazy { UserProfileSuggestionsManager() }
    }

    /**
     * Checked in insertion order; holds only CONTACTS, added in init.
     */
    private val suggestionOrder = mutableListOf<ProfileSuggestionType>();

    init {
        suggestionOrder.add(ProfileSuggestionType.CONTACTS)
    }

    enum class ProfileSuggestionType(val titleResId: Int, val descriptionResId: Int, val imageResId: Int, val actionResId: Int, val sharedPrefKey: SharedPrefKey) {
        CONTACTS(R.string.user_profile_suggestion_title_contacts, R.string.user_profile_suggestion_description_contacts, R.drawable.user_profile_suggestion_contacts, R.string.user_profile_suggestion_action_contacts, SharedPrefKey.PREFS_PROFILE_SUGGESTION_CONTACTS)
    }

    private fun isSuggestionDismissed(suggestion: ProfileSuggestionType): Boolean {
        // A missing value becomes 0, so a suggestion that was never dismissed counts as active.
        val suggestionDismissedUntil = SharedPreferencesManager.instance.getLong(suggestion.sharedPrefKey) ?: 0L

        return suggestionDismissedUntil > System.currentTimeMillis()
    }

    /**
     * Dismissing at time T hides the suggestion until T + 604800000 ms, and calling again restarts
     * the week.
     */
    fun dismissSuggestion(type: ProfileSuggestionType) {
        // hide the suggestion for one week (in milliseconds)
        SharedPreferencesManager.instance.putLong(type.sharedPrefKey, (System.currentTimeMillis() + 604800L * 1000))
    }

    fun getNextSuggestion(): ProfileSuggestionType? {

        for (suggestion in suggestionOrder){
            when(suggestion) {
                // Contacts is skipped only when both syncs are active; with one active it is still
                // offered. Null comes back when every type is skipped.
                ProfileSuggestionType.CONTACTS -> if (isSuggestionDismissed(suggestion) || (ContactsSyncManager.instance.contactSyncActive && ContactsSyncManager.instance.facebookSyncActive)){
                    continue
                } else {
                    return suggestion;
                }
            }
        }

        return null
    }
}
