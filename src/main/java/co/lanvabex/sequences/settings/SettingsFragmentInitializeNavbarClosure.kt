package co.lanvabex.sequences.settings

import android.view.View
import co.lanvabex.managers.AppRoutingManager

/**
 * Handles clicks on the settings navbar with a back press through AppRoutingManager, whichever
 * view was clicked.
 */
internal object SettingsFragmentInitializeNavbarClosure : View.OnClickListener {
    override fun onClick(view: View?) {
        AppRoutingManager.instance.backPressed()
    }
}
