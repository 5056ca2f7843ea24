/*
 * Turns a click on its attached view into a back press on the app routing manager, using one
 * shared stateless instance.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import co.lanvabex.managers.AppRoutingManager

internal object UserProfileFragmentInitializeListenersClosure8 : View.OnClickListener {
    override fun onClick(view: View) {
        AppRoutingManager.instance.backPressed()
    }
}
