/*
 * Follow listener: if the item has a user, it disables the button, asks the view model to update
 * following and re-enables the button in its callback. It also redraws the fragment immediately;
 * with no user it does nothing.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View

class FeedEmotionTagItemViewFragmentInitializeListenersClosure2(private val fragment: FeedEmotionTagItemViewFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.data.user?.let {
            v.isEnabled = false
            fragment.viewModel.discoverUsersViewModel.updateFollowing(it) { v.isEnabled = true }

            fragment.initializeViewsAndData()
        }
    }
}
