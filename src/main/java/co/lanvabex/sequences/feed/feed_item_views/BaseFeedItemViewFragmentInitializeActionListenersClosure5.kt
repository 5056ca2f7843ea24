/*
 * Sends every click to the routing manager's back-press handling, using one shared object
 * instance.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import co.lanvabex.managers.AppRoutingManager

internal object BaseFeedItemViewFragmentInitializeActionListenersClosure5 : View.OnClickListener {
    override fun onClick(view: View?) {
        AppRoutingManager.instance.backPressed()
    }
}
