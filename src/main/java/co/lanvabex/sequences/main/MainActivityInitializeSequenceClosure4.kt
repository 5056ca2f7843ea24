/*
 * Fades the tutorial layout out over 300 ms on click, then hides it and, when the checkbox is
 * selected, records the tutorial as displayed in shared preferences.
 */
package co.lanvabex.sequences.main

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import co.lanvabex.R
import co.lanvabex.managers.SharedPreferencesManager

internal class MainActivityInitializeSequenceClosure4(val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.findViewById<ConstraintLayout>(R.id.playerToggleTutorial).animate().alpha(0F).setDuration(300).withEndAction(Runnable {
            activity.findViewById<ConstraintLayout>(R.id.playerToggleTutorial).visibility = View.GONE
            // The checkbox state is read when the fade ends, not at click time.
            if (activity.findViewById<ImageView>(R.id.playerToggleCheckbox).isSelected) {
                SharedPreferencesManager.instance.putBoolean(SharedPreferencesManager.SharedPrefKey.PREFS_SPLITVIEW_TUTORIAL_DISPLAYED, true)
            }
        }).start()
    }
}
