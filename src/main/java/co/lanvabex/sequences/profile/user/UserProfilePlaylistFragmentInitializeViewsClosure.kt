/*
 * A stateless singleton click handler that asks AppRoutingManager to navigate back.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import co.lanvabex.managers.AppRoutingManager

object UserProfilePlaylistFragmentInitializeViewsClosure : View.OnClickListener {

    override fun onClick(v: View?) {
        AppRoutingManager.instance.backPressed()
    }
}
