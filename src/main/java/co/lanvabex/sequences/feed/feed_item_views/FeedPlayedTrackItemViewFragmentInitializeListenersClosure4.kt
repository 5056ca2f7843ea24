/*
 * Handles a follow-button click: the view is disabled, updateFollowing is called for the item's
 * user with a callback that re-enables the view, and the fragment re-initialises its views right
 * away without waiting; nothing happens when the item has no user.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View

class FeedPlayedTrackItemViewFragmentInitializeListenersClosure4(private val fragment: FeedPlayedTrackItemViewFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.data.user?.let { user ->
            // disable view until request complete, then re-enable
            view.isEnabled = false
            fragment.viewModel
                .discoverUsersViewModel
                .updateFollowing(user) { view.isEnabled = true }

            fragment.initializeViewsAndData()
        }
    }
}
