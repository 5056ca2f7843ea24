/*
 * Handles a click that dismisses a profile suggestion of a given type. The manager records the
 * dismissal first, then the suggestion container fades out over 500 ms and is rebuilt.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import co.lanvabex.R

internal class UserProfileFragmentInitializeSuggestionContainerInlinedLetLambda1(private val type: UserProfileSuggestionsManager.ProfileSuggestionType, private val fragment: UserProfileFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        UserProfileSuggestionsManager.instance.dismissSuggestion(type)
                // The fragment rebuilds the container only after it is fully transparent.
                fragment.view!!.findViewById<View>(R.id.userSuggestionContainer).animate().alpha(0f).setDuration(500).
                        withEndAction { fragment.initializeSuggestionContainer() }.
                        start()
    }
}
