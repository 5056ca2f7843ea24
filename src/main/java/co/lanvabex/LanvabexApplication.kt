/*
 * Prepares the app's shared managers once per process, when Android creates the Application before
 * any activity starts. The preferences, database and routing managers come first. The routing
 * manager then gets every screen registered from one list. Permission, location, analytics, the
 * Facebook SDK, social, music provider, music player, split view and app managers follow in that
 * fixed order. Each manager is handed this Application as its context, except the social manager,
 * which takes no argument.
 */
package co.lanvabex

import android.app.Application
import com.facebook.FacebookSdk
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.DBManager
import co.lanvabex.managers.LocationManager
import co.lanvabex.managers.PermissionManager
import co.lanvabex.managers.SharedPreferencesManager
import co.lanvabex.managers.SocialManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.managers.music.MusicProvidersManager
import co.lanvabex.sequences.alerts.AlertsFragment
import co.lanvabex.sequences.feed.FeedFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedAroundMeItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedChartItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedDiscoverUsersItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedEmotionTagItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedFeelLikeItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedJust4MeItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedLikedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPanelMusicItemFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlayedTrackItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedPlaylistItemViewFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedStoriesItemGridFragment
import co.lanvabex.sequences.feed.feed_item_views.FeedTopTracksItemViewFragment
import co.lanvabex.sequences.feed.helper_views.EmotionPlayFragment
import co.lanvabex.sequences.global.player.PendingLiveTrackFragment
import co.lanvabex.sequences.global.splitview.SplitViewManager
import co.lanvabex.sequences.login.method.LoginActivity
import co.lanvabex.sequences.login.method.LoginPhoneRegionSelectActivity
import co.lanvabex.sequences.login.permissions.LoginPermissionsActivity
import co.lanvabex.sequences.login.setup.SetupProfileActivity
import co.lanvabex.sequences.login.validate.ValidatePhoneNumberActivity
import co.lanvabex.sequences.main.MainActivity
import co.lanvabex.sequences.music_providers.MusicProviderPlaylistsFragment
import co.lanvabex.sequences.music_providers.MusicProvidersFragment
import co.lanvabex.sequences.onboarding.OnboardingIntroActivity
import co.lanvabex.sequences.profile.avatar_selection.AvatarSelectionFragment
import co.lanvabex.sequences.profile.user.UserProfileEditFragment
import co.lanvabex.sequences.profile.user.UserProfileFragment
import co.lanvabex.sequences.profile.user.UserProfileLikesSubFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistFragment
import co.lanvabex.sequences.profile.user.UserProfilePlaylistsFragment
import co.lanvabex.sequences.profile.user.UserProfilePostsSubFragment
import co.lanvabex.sequences.profile.user.follow_data.UserProfileFollowFragment
import co.lanvabex.sequences.search.SearchFragment
import co.lanvabex.sequences.settings.SettingsFragment
import co.lanvabex.sequences.welcome_popup.WelcomePopupDialog

/** Sets up what the screens expect before the splash screen navigates. */
class LanvabexApplication : Application() {

    /**
     * This runs on the main thread before the first activity is created, so every step below
     * delays the first screen.
     */
    override fun onCreate() {
        super.onCreate()

        SharedPreferencesManager.initialize(this)
        DBManager.instance.initialize(this)
        // The routing manager is initialized before the loop below registers screens into it.
        AppRoutingManager.instance.initialize(this)
        // Each class name used here as a value is that activity's, fragment's or dialog's
        // companion object, not the class. registerScreen gets them one at a time in list order. A
        // new screen is registered by this loop only once it has a companion object and is added
        // to this list.
        listOf(
            OnboardingIntroActivity, LoginActivity, LoginPhoneRegionSelectActivity, ValidatePhoneNumberActivity,
            SetupProfileActivity, LoginPermissionsActivity, MainActivity, FeedFragment, SearchFragment, AlertsFragment,
            SettingsFragment, MusicProvidersFragment, MusicProviderPlaylistsFragment, UserProfileFragment,
            UserProfileEditFragment, UserProfileFollowFragment, UserProfilePlaylistsFragment, UserProfilePlaylistFragment,
            UserProfilePostsSubFragment, UserProfileLikesSubFragment, AvatarSelectionFragment, WelcomePopupDialog,
            PendingLiveTrackFragment, EmotionPlayFragment, FeedPanelMusicItemFragment, FeedLikedTrackItemViewFragment,
            FeedPlayedTrackItemViewFragment, FeedFeelLikeItemViewFragment, FeedEmotionTagItemViewFragment,
            FeedAroundMeItemViewFragment, FeedTopTracksItemViewFragment, FeedChartItemViewFragment,
            FeedPlaylistItemViewFragment, FeedStoriesItemGridFragment, FeedJust4MeItemViewFragment,
            FeedDiscoverUsersItemViewFragment
        ).forEach { AppRoutingManager.instance.registerScreen(it) }

        // These managers start only after screen registration has finished.
        PermissionManager.instance.initialize(this)
        LocationManager.instance.initialize(this)
        AnalyticsLogger.instance.initialize(this)
        // sdkInitialize is deprecated in the Facebook SDK, so the warning is suppressed for this
        // one call. It runs before SocialManager is initialized on the next line.
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)
        SocialManager.instance.initialize()
        MusicProvidersManager.instance.initialize(this)
        MusicPlayerManager.instance.initialize(this)
        SplitViewManager.instance.initialize(this)
        // AppManager is initialized last, after every other manager in this method.
        AppManager.instance.initialize(this)
    }
}
