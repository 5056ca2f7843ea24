/*
 * Handles a navbar click by making the app routing manager act as though back was pressed.
 */
package co.lanvabex.sequences.profile.user.follow_data

import android.view.View

import co.lanvabex.managers.AppRoutingManager

internal object UserProfileFollowFragmentInitializeNavbarClosure : View.OnClickListener {
    override fun onClick(view: View?) {
        AppRoutingManager.instance.backPressed()
    }
}
