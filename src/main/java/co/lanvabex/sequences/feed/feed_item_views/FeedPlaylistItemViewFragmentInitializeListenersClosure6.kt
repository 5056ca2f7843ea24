/*
 * Toggles following the fragment's user, keeping the clicked view disabled until the view model's
 * callback runs.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View

internal class FeedPlaylistItemViewFragmentInitializeListenersClosure6(val fragment: FeedPlaylistItemViewFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val user = this.fragment.data.user ?: return
        view!!.isEnabled = false
        this.fragment.viewModel.discoverUsersViewModel.updateFollowing(user) { view.isEnabled = true }
        // Redraws at once, without waiting for that callback.
        this.fragment.initializeViewsAndData()
    }
}
