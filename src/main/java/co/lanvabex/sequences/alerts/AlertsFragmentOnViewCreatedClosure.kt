/*
 * Delegate for taps in the alerts list. An alert tap marks the alert previewed, redraws its row
 * and then routes by alert type. Posts are fetched through RESTManager behind a progress dialog
 * and opened in an overlay chosen by post type. Follow and join alerts push a user profile, and
 * playlist alerts start a new navigation stack. A follow tap updates the view model and patches
 * the matching list item in place.
 */
package co.lanvabex.sequences.alerts

import androidx.paging.PagedList

import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.Alert
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.User
import co.lanvabex.sequences.feed.feed_item_views.FeedEmotionTagItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedLikedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlayedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlaylistItemViewFragment
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import java.util.Date

import kotlin.Pair

class AlertsFragmentOnViewCreatedClosure(private val fragment: AlertsFragment) : AlertsAdapter.AlertsItemDelegate {
    override fun alertClicked(position: Int, alert: Alert) {
        // The previewed time is set before any request, so the redrawn row shows it even if a
        // later fetch fails.
        alert.timestampPreviewed = Date()
        fragment.alertsAdapter.apply {
            notifyItemChanged(position)
        }

        // With an empty dataId there is nothing to open, so the row refresh is the only effect.
        if (alert.dataId.isNotEmpty()) {
            when (Alert.AlertType.from(alert.type)) {
                Alert.AlertType.POST_COMMENT, Alert.AlertType.POST_LIKE -> {
                    // The dialog is dismissed in both onError and onNext; no onComplete handler is
                    // given.
                    fragment.loadingProgressDialog.show()

                    // Results are observed on the main thread, so the dialog and the fragment
                    // transactions run on the UI thread.
                    RESTManager.instance.postGetById(alert.dataId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                            onError = { dataErr ->
                                dataErr.printStackTrace()

                                fragment.loadingProgressDialog.dismiss()
                            },
                            onNext = { post ->
                                fragment.loadingProgressDialog.dismiss()

                                post.value?.let {
                                    // If post.value is null, nothing opens, but the dialog has
                                    // already been dismissed. Every post screen below goes to
                                    // centerOverlay with a scale_in enter animation, a 0 exit
                                    // animation and no pop animations. Each one is built with -1
                                    // and null. Post types not listed do nothing.
                                    when (FeedPostDataType.from(it.type)) {
                                        FeedPostDataType.RECENTLY_PLAYED_TRACK -> {
                                            AppRoutingManager.instance.addFragmentToNavigationStack(
                                                    FeedPlayedTrackItemViewFragment.getInitializationUrl(it, -1, null),
                                                    R.id.centerOverlay,
                                                    Pair(Pair(R.anim.scale_in, 0), null),
                                                    null
                                            )
                                        }
                                        FeedPostDataType.TRACK_LIKE -> {
                                            AppRoutingManager.instance.addFragmentToNavigationStack(
                                                    FeedLikedTrackItemViewFragment.getInitializationUrl(it, -1, null),
                                                    R.id.centerOverlay,
                                                    Pair(Pair(R.anim.scale_in, 0), null),
                                                    null
                                            )
                                        }
                                        FeedPostDataType.PLAYLIST, FeedPostDataType.USER_PLAYLIST, FeedPostDataType.ARTIST_PLAYLIST -> {
                                            AppRoutingManager.instance.addFragmentToNavigationStack(
                                                    FeedPlaylistItemViewFragment.getInitializationUrl(it, -1, null),
                                                    R.id.centerOverlay,
                                                    Pair(Pair(R.anim.scale_in, 0), null),
                                                    null
                                            )
                                        }
                                        FeedPostDataType.EMOTION_TAG -> {
                                            AppRoutingManager.instance.addFragmentToNavigationStack(
                                                    FeedEmotionTagItemViewFragment.getInitializationUrl(it, -1, null),
                                                    R.id.centerOverlay,
                                                    Pair(Pair(R.anim.scale_in, 0), null),
                                                    null
                                            )
                                        }
                                        else -> {  }
                                    }
                                }
                            }
                    )
                }
                // The profile is pushed with slide_left and slide_right for both the push pair and
                // the pop pair.
                Alert.AlertType.FAN_FOLLOW, Alert.AlertType.FRIEND_JOIN -> {
                    AppRoutingManager.instance.addFragmentToNavigationStack(
                            UserProfileFragment.getInitializationUrl(alert.dataId),
                            R.id.centerOverlay,
                            Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)),
                            null
                    )
                }
                Alert.AlertType.PLAYLIST_SOCIAL_JOIN, Alert.AlertType.PLAYLIST_FOLLOW -> {
                    // Unlike the other routes, this starts a new navigation stack instead of
                    // pushing onto the current one.
                    AppRoutingManager.instance.createNavigationStack(
                            UserProfilePlaylistFragment.getInitializationUrl(alert.dataId),
                            false
                    )
                }
                else -> { }
            }
        }
    }

    /**
     * userIdx is used both as the snapshot index and as the adapter position, so the two must line
     * up. An index outside the snapshot throws.
     */
    override fun userFollowClicked(userIdx: Int, user: User) {
        // The completion callback is empty, so the local patch below is applied at once without
        // waiting for the update.
        fragment.viewModel.updateFollowing(user) { }
        (fragment.viewModel.alertsLiveData.value as PagedList<Alert>?)?.snapshot()?.let {
            // Copies isFollowed and countFans from the tapped user into the alert's generatedData
            // user and stores that as the alert's user. A null generatedData leaves user null.
            it[userIdx].user = (it[userIdx].generatedData as User?)?.apply {
                isFollowed = user.isFollowed
                countFans = user.countFans
            }

            // Only this row is redrawn, so it shows the new follow state and fan count.
            fragment.alertsAdapter.notifyItemChanged(userIdx)
        }
    }
}
