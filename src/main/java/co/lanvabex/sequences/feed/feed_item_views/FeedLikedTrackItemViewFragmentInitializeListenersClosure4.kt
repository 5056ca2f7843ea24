/*
 * Toggles following for the feed item's user, disabling the button until updateFollowing's
 * callback re-enables it. The fragment refreshes its views right after the request starts, not in
 * the callback.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View

class FeedLikedTrackItemViewFragmentInitializeListenersClosure4(
    private val fragment: FeedLikedTrackItemViewFragment
) : View.OnClickListener {

    //region View.OnClickListener
    override fun onClick(toggleButton: View) {

        this.fragment.data.user?.let { user ->

            toggleButton.isEnabled = false

            this.fragment.viewModel.discoverUsersViewModel.updateFollowing(user) {

                toggleButton.isEnabled = true
            }

            // Skipped entirely when the item has no user.
            this.fragment.initializeViewsAndData()
        }
    }
    //endregion
}
