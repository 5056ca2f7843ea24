/*
 * Reacts to each push notification delivered through an androidx Observer by vibrating, refreshing
 * the alert count and showing a swipe-dismissable Alerter banner whose title depends on the
 * message type. Tapping the banner routes by type. For a post like or comment, it fetches the
 * referenced post over REST and opens the matching feed item fragment. For other types, it opens a
 * user profile or playlist screen directly. The wrapped activity is the shared state throughout,
 * supplying the assets, strings and loading dialog, and serving as the Alerter host.
 */
package co.lanvabex.sequences.main

import android.graphics.Typeface
import android.view.View

import androidx.lifecycle.Observer
import com.tapadoo.alerter.Alerter
import co.lanvabex.R
import co.lanvabex.global.services.PushNotification
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.UserNotificationSettings.PushNotificationMessageType
import co.lanvabex.sequences.feed.feed_item_views.FeedEmotionTagItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedLikedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlayedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlaylistItemViewFragment
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment

import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.android.schedulers.AndroidSchedulers
/**
 * Keeps the activity so that the callback, and the click and Rx handlers it creates, can reach its
 * resources, its progress dialog and the Alerter host.
 */
internal class MainActivityInitializeNotificationListenerClosure(val activity: MainActivity) : Observer<PushNotification> {
    override fun onChanged(notification: PushNotification) {
        // The font is loaded from assets again for every notification and is used for both the
        // title and the body of the banner.
        val fontTypeface = Typeface.createFromAsset(activity.assets, "fonts/helveticaneue_condensed_bold.otf")
        var titleText = ""
        // Only the six listed types get a localized title. Any other type keeps the initial
        // titleText, yet the banner is still built and shown with the notification body.
        when (notification.type) {
            PushNotificationMessageType.POST_LIKE ->
                titleText = activity.getString(R.string.push_title_type_like)
            PushNotificationMessageType.POST_COMMENT ->
                titleText = activity.getString(R.string.push_title_type_comment)
            PushNotificationMessageType.FAN_FOLLOWED ->
                titleText = activity.getString(R.string.push_title_type_fan_followed)
            PushNotificationMessageType.PLAYLIST_SOCIAL_JOINED ->
                titleText = activity.getString(R.string.push_title_type_playlist_social_joined)
            PushNotificationMessageType.PLAYLIST_FOLLOWED ->
                titleText = activity.getString(R.string.push_title_type_playlist_followed)
            PushNotificationMessageType.FRIEND_JOINED ->
                titleText = activity.getString(R.string.push_title_type_friend_join)
            else -> {}
        }
        // Vibration and the alert count refresh run for every notification, before the banner
        // appears and whether or not it is ever tapped.
        Utilities.notifVibrate(activity)
        AppManager.instance.refreshAlertCount()

        // Each notification builds a fresh banner. All settings and the click listener are applied
        // before show() at the end, which is where it is displayed.
        val crouton = Alerter.create(activity)
        crouton.setTitle(titleText)
        crouton.setTitleTypeface(fontTypeface)
        crouton.setText(notification.body)
        crouton.setTextTypeface(fontTypeface)
        crouton.setBackgroundColorRes(R.color.colorPrimary)
        crouton.enableSwipeToDismiss()
        crouton.setOnClickListener(View.OnClickListener {
            _ ->
                if (notification.dataId != null) {
                    // The banner is hidden first so it does not stay over the screen that is about
                    // to open.
                    if (Alerter.isShowing()) {
                        Alerter.hide()
                    }
                    when (notification.type) {
                        PushNotificationMessageType.POST_LIKE,
                        PushNotificationMessageType.POST_COMMENT -> {
                            // The dialog is shown before the request and dismissed in both the
                            // error and next handlers, so whichever of these callbacks fires
                            // closes it.
                            activity.loadingProgressDialog.show()
                            // Results are moved to the main thread because the handlers dismiss a
                            // dialog and push fragments, both of which are UI work.
                            RESTManager.instance.postGetById(notification.dataId!!)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(
                                            onError = {
                                                err ->
                                                    err.printStackTrace()
                                                    activity.loadingProgressDialog.dismiss()
                                            },
                                            onNext = {
                                                postValue ->
                                                    activity.loadingProgressDialog.dismiss()
                                                    if (postValue.value != null) {
                                                        // The post's raw type is mapped with
                                                        // FeedPostDataType.from. For example, a TRACK_LIKE
                                                        // post opens FeedLikedTrackItemViewFragment, while
                                                        // the three playlist kinds share
                                                        // FeedPlaylistItemViewFragment. Unlisted kinds and a
                                                        // null post value only close the dialog, with no
                                                        // navigation.
                                                        when (FeedPostDataType.from(postValue.value!!.type)) {
                                                            FeedPostDataType.RECENTLY_PLAYED_TRACK -> {
                                                                // Every feed route passes the fetched post with -1
                                                                // and null, and uses the same scale_in animation
                                                                // pair into routingContainer. Only the fragment
                                                                // class differs between the branches.
                                                                AppRoutingManager.instance.addFragmentToNavigationStack(
                                                                        FeedPlayedTrackItemViewFragment.getInitializationUrl(postValue.value, -1, null),
                                                                        R.id.routingContainer,
                                                                        Pair(Pair(R.anim.scale_in, 0), null),
                                                                        null)
                                                            }
                                                            FeedPostDataType.TRACK_LIKE -> {
                                                                AppRoutingManager.instance.addFragmentToNavigationStack(
                                                                        FeedLikedTrackItemViewFragment.getInitializationUrl(postValue.value, -1, null),
                                                                        R.id.routingContainer,
                                                                        Pair(Pair(R.anim.scale_in, 0), null),
                                                                        null)
                                                            }
                                                            FeedPostDataType.PLAYLIST,
                                                            FeedPostDataType.USER_PLAYLIST,
                                                            FeedPostDataType.ARTIST_PLAYLIST -> {
                                                                AppRoutingManager.instance.addFragmentToNavigationStack(
                                                                        FeedPlaylistItemViewFragment.getInitializationUrl(postValue.value, -1, null),
                                                                        R.id.routingContainer,
                                                                        Pair(Pair(R.anim.scale_in, 0), null),
                                                                        null)
                                                            }
                                                            FeedPostDataType.EMOTION_TAG -> {
                                                                AppRoutingManager.instance.addFragmentToNavigationStack(
                                                                        FeedEmotionTagItemViewFragment.getInitializationUrl(postValue.value, -1, null),
                                                                        R.id.routingContainer,
                                                                        Pair(Pair(R.anim.scale_in, 0), null),
                                                                        null)
                                                            }
                                                            else -> {}
                                                        }
                                                    }
                                            }
                                    )
                        }
                        // Follower notifications use dataId directly as the user for the profile
                        // screen, with slide animations in both pairs, so no network request is
                        // made here.
                        PushNotificationMessageType.FAN_FOLLOWED -> {
                            AppRoutingManager.instance.addFragmentToNavigationStack(
                                    UserProfileFragment.getInitializationUrl(notification.dataId),
                                    R.id.routingContainer,
                                    Pair(Pair(R.anim.slide_left, R.anim.slide_right),
                                            Pair(R.anim.slide_left, R.anim.slide_right)),
                                    null)
                        }
                        // Playlist notifications call createNavigationStack rather than
                        // addFragmentToNavigationStack. The playlist screen is therefore routed
                        // without a container id or animation pairs.
                        PushNotificationMessageType.PLAYLIST_SOCIAL_JOINED -> {
                            AppRoutingManager.instance.createNavigationStack(
                                    UserProfilePlaylistFragment.getInitializationUrl(notification.dataId),
                                    false)
                        }
                        // Handled the same way as PLAYLIST_SOCIAL_JOINED; both open
                        // UserProfilePlaylistFragment for the id in dataId.
                        PushNotificationMessageType.PLAYLIST_FOLLOWED -> {
                            AppRoutingManager.instance.createNavigationStack(
                                    UserProfilePlaylistFragment.getInitializationUrl(notification.dataId),
                                    false)
                        }
                        // Uses the same profile route and slide animations as FAN_FOLLOWED,
                        // opening the user given by dataId.
                        PushNotificationMessageType.FRIEND_JOINED -> {
                            AppRoutingManager.instance.addFragmentToNavigationStack(
                                    UserProfileFragment.getInitializationUrl(notification.dataId),
                                    R.id.routingContainer,
                                    Pair(Pair(R.anim.slide_left, R.anim.slide_right),
                                            Pair(R.anim.slide_left, R.anim.slide_right)),
                                    null)
                        }
                        else -> {}
                    }
                }
        })
        // The banner appears only after vibration and the count refresh have already been
        // triggered, and after its tap routing is in place.
        crouton.show()
    }
}
