/*
 * Shows a user's profile screen: a regular or official header, bio, match score, counts, follow
 * and privacy controls, a playlist section, a suggestion card for the signed-in user and three
 * tabbed sub-pages. The companion builds a routing URL whose query holds the Base64-encoded user
 * id, the start tab index and an optional JSON user, and initializeFromArguments reads values
 * stored under those same keys from the arguments bundle. onViewCreated sets up two view models,
 * resets the UI and registers LiveData observers. A delayed coroutine then loads the user and
 * wires the tabs, actions and suggestion card. Each non-null user value redraws the header through
 * initializeUserData, and the playlist observers redraw the playlist section.
 */
package co.lanvabex.sequences.profile.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import at.grabner.circleprogress.CircleProgressView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.Globals
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.extensions.abbreviated
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.global.views.wrap_height_viewpager.WrapHeightViewPager
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.models.PrivacyMode
import co.lanvabex.models.User
import co.lanvabex.sequences.alerts.AlertsFragment
import co.lanvabex.sequences.settings.SettingsFragment

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

import io.reactivex.disposables.CompositeDisposable

import kotlin.Pair

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserProfileFragment : RoutingFragment() {
    /**
     * Routing factory for this screen: urlHost and queryFormat describe the URL, and
     * createInstance builds the fragment from the bundle the router passes in.
     */
    companion object : RoutingScreenFactory {
        const val keyUserId = "keyUserId"
        const val keyUserObj = "keyUserObj"
        const val keyInitialScreenIdx = "keyInitialScreenIdx"

        /**
         * Both defaults are chosen here: userId falls back to the signed-in user's id, and the
         * start tab falls back to POSTS.
         */
        fun getInitializationUrl(userId: String? = AppManager.instance.currentUserId, user: User? = null, initialScreen: ProfileSubScreenType = ProfileSubScreenType.POSTS): String {
            val userGson = RESTManager.instance.generateGsonSerializers()
            // The user is serialised with the same Gson setup used for REST, so
            // initializeFromArguments can read it back with the matching deserialiser; with no
            // user the JSON is left empty.
            val userJson = user?.let { userGson.toJson(it).toString() } ?: ""
            // Fills queryFormat in order: the Base64 user id, the integer tab index and the Base64
            // JSON user, or nothing when no user is given. For example, with initialScreen LIKES
            // and no user, the query reads keyUserId=<encoded
            // id>&keyInitialScreenIdx=2&keyUserObj= with an empty last value. A null userId is
            // encoded as an empty string rather than dropped.
            return "${getUrlBase()}?${String.format(queryFormat!!, (userId ?: "").toBase64UrlEncoded(), initialScreen.screenIdx, if (user != null) userJson.toBase64UrlEncoded() else "")}"
        }

        override var screenClass: Class<*> = UserProfileFragment::class.java
        override var urlHost = "userProfile"
        override var fragmentContainerId: Int? = null
        /**
         * The placeholder order here (%s, %d, %s) must match the argument order in
         * getInitializationUrl; the keys must match those read in initializeFromArguments.
         */
        override var queryFormat: String? = "$keyUserId=%s&$keyInitialScreenIdx=%d&$keyUserObj=%s"
        override var arguments: MutableList<Bundle>? = null

        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val fragment = UserProfileFragment()
            // The bundle is attached as-is; initializeFromArguments later reads keyUserId,
            // keyInitialScreenIdx and keyUserObj from it.
            fragment.arguments = argumentPath
            return fragment
        }
    }

    /**
     * screenIdx values match the page order built in initializeTabs (story, posts, likes), so an
     * index passed through the URL selects the matching pager page.
     */
    enum class ProfileSubScreenType(val screenIdx: Int) { STORY(0), POSTS(1), LIKES(2) }

    /**
     * Implemented by tab pages that can scroll back to the top; the to-top button calls it on
     * every page that implements it.
     */
    interface ScrollableSubFragment {
        fun resetScroll()
    }

    /**
     * The user passed in through the URL, if any. It is posted to the view model before the
     * network load so the header can fill early, and it is replaced after a successful edit of the
     * user's own profile.
     */
    private var selectedUserObject: User? = null
    /**
     * Starts true so that the first pass of initializeUserData leaves the follow buttons' enabled
     * state alone. Each later pass enables both buttons.
     */
    private var preventInitialUserData: Boolean = true
    /**
     * Read from the arguments. A missing key gives 0, which is the story tab.
     */
    private var initialScreenIdx = 0
    /**
     * The delayed startup coroutine. It is kept so onDestroyView can cancel it before the view it
     * touches is gone.
     */
    private var contentInitJob: Job? = null

    internal lateinit var viewModel: UserProfileViewModel
    internal lateinit var playlistsViewModel: UserPlaylistsViewModel
    /**
     * Must be set by initializeFromArguments before onViewCreated runs, because the initializers
     * and the startup coroutine all compare against it.
     */
    internal lateinit var selectedUserId: String

    /**
     * Disposed in onDestroy, so anything added here lives for the whole fragment, not just its
     * view.
     */
    internal val disposableSubscription = CompositeDisposable()
    internal lateinit var loadingProgressDialog: LoaderDialog

    //Helper classes
    private class ProfileOptionsViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Title and fragment pairs; the list order is the page order, and the count is the page
         * count.
         */
        private val dataFragments: MutableList<Pair<String, Fragment>> = mutableListOf()

        override fun getCount(): Int {
            return dataFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return dataFragments[position].second
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return dataFragments[position].first
        }

        fun addFragment(fragment: Fragment, title: String) {
            dataFragments.add(title to fragment)
        }

        fun getFragments(): List<Fragment> {
            // Returns a fresh list of the page fragments, so callers can iterate without touching
            // the adapter's own list.
            return dataFragments.map { it.second }.toList()
        }
    }

    //View listeners
    private fun initializeListeners() {
        requireView().findViewById<AppBarLayout>(R.id.headerBar).addOnOffsetChangedListener(UserProfileFragmentInitializeListenersClosure(this@UserProfileFragment))

        requireView().findViewById<ImageView>(R.id.itemToTopButton)?.setOnClickListener {
            //Step ONE: Expand the toolbar
            requireView().findViewById<AppBarLayout>(R.id.headerBar).setExpanded(true, true)

            //Step TWO: Stop the nestedScrollView
            requireView().findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout).stopNestedScroll()

            //Step THREE: Tell every sub fragment to reset its scroll
            (requireView().findViewById<WrapHeightViewPager>(R.id.profileTabsPager).adapter as? ProfileOptionsViewPagerAdapter)?.getFragments()?.map { fragment -> (fragment as? ScrollableSubFragment)?.resetScroll() }
        }

        // Null values, such as the possibly null user object posted at startup, are ignored, so
        // the header is only drawn from a real user. The owner is the fragment itself, not its
        // view.
        viewModel.user.observe(this@UserProfileFragment, Observer {
            if (it != null) {
                initializeUserData()
            }
        })

        // When a playlist list arrives, the spinner is hidden and the label and icon that the
        // loading state cleared are restored before the section is redrawn.
        playlistsViewModel.playlists.observe(this@UserProfileFragment, Observer {
            //Disable loading animation
            requireView().findViewById<ProgressBar>(R.id.playlistLoadingProgress).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.showPlaylistsOther).text = getString(R.string.get)
            requireView().findViewById<TextView>(R.id.showPlaylistsOther).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_get_playlist, 0, 0, 0)

            initializeUserPlaylistsData()
        })

        // A change in the count alone also redraws the section, because the title, the buttons and
        // the visibility all depend on the count.
        playlistsViewModel.playlistCount.observe(this@UserProfileFragment, Observer {
            initializeUserPlaylistsData()
        })

        // While loading, the "get" label loses its text and icon so only the spinner shows. When
        // loading ends, both come back and the spinner is hidden.
        playlistsViewModel.isLoadingPlaylists.observe(this@UserProfileFragment, Observer {
            if (it!!) {
                requireView().findViewById<TextView>(R.id.showPlaylistsOther).text = ""
                requireView().findViewById<TextView>(R.id.showPlaylistsOther).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                requireView().findViewById<TextView>(R.id.showPlaylistsOther).text = getString(R.string.get)
                requireView().findViewById<TextView>(R.id.showPlaylistsOther).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_get_playlist, 0, 0, 0)
            }

            //Toggle the loading animation
            requireView().findViewById<ProgressBar>(R.id.playlistLoadingProgress).visibility = if (it) View.VISIBLE else View.GONE
        })

        requireView().findViewById<Switch>(R.id.privacySwitch).setOnClickListener {
            // The click fires after the toggle, so isChecked is already the new state: checked
            // means PRIVATE.
            val enabled = (it as Switch).isChecked
            viewModel.updatePrivacy(if (enabled) PrivacyMode.PRIVATE else PrivacyMode.PUBLIC)
            // Label colours come from the privacy mode stored on the user profile, not from the
            // switch itself.
            updatePrivacyUI()
        }

        requireView().findViewById<ImageView>(R.id.itemCloseButton).setOnClickListener(UserProfileFragmentInitializeListenersClosure8)

        // Observed with the view's lifecycle, so the badge stops updating once the view is
        // destroyed.
        AppManager.instance.alertCount.observe(viewLifecycleOwner, Observer {
            refreshAlertCount(it!!)
        })
    }

    internal fun initializeSuggestionContainer() {
        // The container ends up hidden unless a suggestion is actually filled in below, which
        // covers both other users' profiles and an empty suggestion queue.
        var suggestionProvided = false

        if (selectedUserId == AppManager.instance.currentUserId) {
            val nextSuggestion = UserProfileSuggestionsManager.instance.getNextSuggestion()

            //Fill in the values
            if (nextSuggestion != null) {
                suggestionProvided = true

                // Opacity is set back to full before showing, so a container left faded does not
                // show up see-through.
                requireView().findViewById<View>(R.id.userSuggestionContainer).alpha = 1f
                requireView().findViewById<View>(R.id.userSuggestionContainer).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.suggestionTitle).text = getString(nextSuggestion.titleResId)
                requireView().findViewById<TextView>(R.id.suggestionDescription).text = getString(nextSuggestion.descriptionResId)
                requireView().findViewById<TextView>(R.id.suggestionAction).text = getString(nextSuggestion.actionResId)
                requireView().findViewById<ImageView>(R.id.suggestionIcon).setImageResource(nextSuggestion.imageResId)

                //Initialize listeners
                requireView().findViewById<ImageView>(R.id.suggestionDismiss).setOnClickListener(UserProfileFragmentInitializeSuggestionContainerInlinedLetLambda1(nextSuggestion, this@UserProfileFragment))
                requireView().findViewById<TextView>(R.id.suggestionAction).setOnClickListener(UserProfileFragmentInitializeSuggestionContainerInlinedLetLambda2(this@UserProfileFragment))
            }
        }

        if (!suggestionProvided) {
            //Hide the suggestion container
            requireView().findViewById<View>(R.id.userSuggestionContainer).visibility = View.GONE
        }
    }

    private fun initializeTabs() {
        // Pages are kept by childFragmentManager because they are nested in this fragment.
        val optionsAdapter = ProfileOptionsViewPagerAdapter(childFragmentManager)
        val tabPosts = UserProfilePostsSubFragment.createInstance(selectedUserId)
        val tabLikes = UserProfileLikesSubFragment.createInstance(selectedUserId)
        val tabStory = UserProfileStoryGridSubFragment()

        //Add fragments ready for creation
        optionsAdapter.addFragment(tabStory, getString(R.string.user_profile_tab_story))
        optionsAdapter.addFragment(tabPosts, getString(R.string.user_profile_tab_posts))
        optionsAdapter.addFragment(tabLikes, getString(R.string.user_profile_tab_likes))

        // A limit of 2 keeps all three pages alive whatever the current page is, since the two
        // neighbours on each side cover the rest.
        requireView().findViewById<WrapHeightViewPager>(R.id.profileTabsPager)?.offscreenPageLimit = 2
        requireView().findViewById<WrapHeightViewPager>(R.id.profileTabsPager)?.adapter = optionsAdapter
        // setupWithViewPager rebuilds the tabs from the adapter titles, so the icons below must be
        // set after this call.
        requireView().findViewById<TabLayout>(R.id.profileTabOptions)?.setupWithViewPager(requireView().findViewById<WrapHeightViewPager>(R.id.profileTabsPager), true)

        //Set the current tab based on the passed paremeter
        requireView().findViewById<WrapHeightViewPager>(R.id.profileTabsPager)?.setCurrentItem(initialScreenIdx, false)

        //Initialize the tab items
        requireView().findViewById<TabLayout>(R.id.profileTabOptions)?.getTabAt(0)?.setIcon(R.drawable.icon_profile_tab_story)
        // Tab positions 0, 1 and 2 follow the adapter order: story, posts, likes.
        requireView().findViewById<TabLayout>(R.id.profileTabOptions)?.getTabAt(1)?.setIcon(R.drawable.icon_profile_tab_history)
        requireView().findViewById<TabLayout>(R.id.profileTabOptions)?.getTabAt(2)?.setIcon(R.drawable.icon_profile_tab_likes)
    }

    //View logic
    private fun initializeUIState() {
        //Initialize UI
        requireView().findViewById<View>(R.id.userProfileHeaderOfficial).visibility = View.GONE
        // The resting state before any user arrives: regular header, no playlist sections, no
        // match, no bio, and privacy options only on the signed-in user's own profile.
        requireView().findViewById<View>(R.id.userProfileHeaderRegular).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.userPlaylistsOther).visibility = View.GONE
        requireView().findViewById<View>(R.id.userPlaylistsUser).visibility = View.GONE
        // Uses the id from the arguments, since no user object is loaded yet at this point.
        requireView().findViewById<View>(R.id.userPrivacyOptions).visibility = if (selectedUserId == AppManager.instance.currentUserId) View.VISIBLE else View.GONE

        //Hide the match container
        requireView().findViewById<View>(R.id.userMatchContainer).visibility = View.GONE

        //Restore the alert count, if any
        refreshAlertCount(AppManager.instance.alertCount.value ?: 0L)

        //Hide the suggestion container if this is not the current user
        if (selectedUserId != AppManager.instance.currentUserId) {
            // For the own profile, the container is left as it is; initializeSuggestionContainer
            // decides later.
            requireView().findViewById<View>(R.id.userSuggestionContainer).visibility = View.GONE
        }

        //Hide the bio container
        requireView().findViewById<View>(R.id.userBioContainer).visibility = View.GONE

        //Initialize the match container
        requireView().findViewById<TextView>(R.id.matchDescription).text = ""
    }

    private fun initializeUserActions() {
        // Acts only on the signed-in user's own profile. With a count of 0 it offers to create a
        // playlist; for example, a count of 3 opens the playlist list. A null count counts as 0.
        requireView().findViewById<TextView>(R.id.showPlaylists).setOnClickListener {
            val user = viewModel.user.value
            if (user?.id == AppManager.instance.currentUserId) {
                val playlistCount = playlistsViewModel.playlistCount.value ?: 0L
                if (playlistCount != 0L) {
                    showUserPlaylists()
                } else {
                    showCreatePlaylistPopup()
                }
            }
        }

        requireView().findViewById<View>(R.id.userPlaylistsUser).setOnClickListener {
            showUserPlaylists()
        }

        requireView().findViewById<View>(R.id.userPlaylistsOther).setOnClickListener {
            showUserPlaylists()
        }

        requireView().findViewById<TextView>(R.id.showPlaylistsOther).setOnClickListener {
            showUserPlaylists()
        }

        requireView().findViewById<TextView>(R.id.shuffleAllButton).setOnClickListener {
            playlistsViewModel.shuffleAllPlaylists()
        }

        requireView().findViewById<TextView>(R.id.followUser).setOnClickListener {
            setUserFollowed()
        }

        requireView().findViewById<TextView>(R.id.followUserOfficial).setOnClickListener {
            setUserFollowed()
        }

        requireView().findViewById<TextView>(R.id.editUser).setOnClickListener {
            showUserEdit()
        }

        requireView().findViewById<TextView>(R.id.editUserOfficial).setOnClickListener {
            showUserEdit()
        }

        requireView().findViewById<ImageView>(R.id.instagramProfile).setOnClickListener {
            showUserInstagramProfile()
        }

        requireView().findViewById<ImageView>(R.id.instagramProfileOfficial).setOnClickListener {
            showUserInstagramProfile()
        }

        requireView().findViewById<ImageView>(R.id.buttonMore).setOnClickListener {
            showProfileOptions()
        }

        //Specific actions for 'officials' layout
        requireView().findViewById<ImageView>(R.id.buttonMoreOfficial).setOnClickListener {
            showProfileOptions()
        }

        // The fans and following boxes take listener objects built around this fragment.
        requireView().findViewById<LinearLayout>(R.id.metaBoxFans).setOnClickListener(UserProfileFragmentInitializeUserActionsClosure14(this@UserProfileFragment))

        requireView().findViewById<LinearLayout>(R.id.metaBoxFollowing).setOnClickListener(UserProfileFragmentInitializeUserActionsClosure15(this@UserProfileFragment))

        requireView().findViewById<ImageView>(R.id.buttonSettings).setOnClickListener {
            showSettings()
        }

        requireView().findViewById<ImageView>(R.id.buttonSettingsOfficial).setOnClickListener {
            showSettings()
        }

        requireView().findViewById<ImageView>(R.id.buttonAlerts).setOnClickListener {
            showAlerts()
        }

        requireView().findViewById<ImageView>(R.id.buttonAlertsOfficial).setOnClickListener {
            showAlerts()
        }
    }

    /**
     * Runs each time the user LiveData gets a non-null value, including the early object from the
     * URL and the later server load, so every view set here must be set in every branch.
     */
    private fun initializeUserData() {
        val user = viewModel.user.value

        if (user != null) {
            //Initialize user data
            requireView().findViewById<ImageView>(R.id.instagramProfile).visibility = if (selectedUserId == AppManager.instance.currentUserId) View.GONE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.instagramProfileOfficial).visibility = if (selectedUserId == AppManager.instance.currentUserId) View.GONE else View.VISIBLE

            refreshAlertCount(AppManager.instance.alertCount.value ?: 0L)

            //Hide the loading progress indicator
            requireView().findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.GONE

            //Show the match if needed
            if ((user.match) > 0 && user.id != AppManager.instance.currentUserId) {
                requireView().findViewById<View>(R.id.userMatchContainer).visibility = View.VISIBLE
                requireView().findViewById<CircleProgressView>(R.id.userMatchProgress).setValueAnimated(user.match.toFloat())
                requireView().findViewById<CircleProgressView>(R.id.userMatchProgress).setText("${user.match}%")

                //Load images: current profile
                GlideApp.with(requireContext())
                    .load(user.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop()
                    .into(requireView().findViewById<ImageView>(R.id.matchAvatarCurrent))

                //Load images: other profile
                GlideApp.with(requireContext())
                    .load(AppManager.instance.currentUser?.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop()
                    .into(requireView().findViewById<ImageView>(R.id.matchAvatarOther))

                //Fill the match description
                requireView().findViewById<TextView>(R.id.matchDescription).text = String.format(getString(R.string.user_profile_match_format), user.username ?: "", user.match)
            }

            //About (bio)
            val profileBio = user.profile?.metaBio

            // Whitespace-only bios count as empty. For example, "  " trims to length 0, so the
            // container is hidden.
            requireView().findViewById<View>(R.id.userBioContainer).visibility = if ((profileBio?.trim()?.length ?: 0) > 0) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.bioDescription).text = user.profile?.metaBio

            requireView().run {
                //Hide the expand button when not required
                val contentShown = findViewById<TextView>(R.id.bioDescription).layout?.text?.toString()
                val contentProvided = user.profile?.metaBio
                // run returns the expand view, so the click listener after the block is attached
                // to it.
                findViewById<TextView>(R.id.bioExpand).visibility = if (contentShown == contentProvided) View.GONE else View.VISIBLE

                //Expansion button
                findViewById<TextView>(R.id.bioExpand)
            }.setOnClickListener {
                // Toggles between 2 lines and unlimited. Any value other than 2 counts as
                // expanded, so the next tap collapses it to 2 and shows "more".
                if (requireView().findViewById<TextView>(R.id.bioDescription).maxLines == 2) {
                    requireView().findViewById<TextView>(R.id.bioDescription).maxLines = Integer.MAX_VALUE
                    requireView().findViewById<TextView>(R.id.bioExpand).text = getString(R.string.less)
                } else {
                    requireView().findViewById<TextView>(R.id.bioDescription).maxLines = 2
                    requireView().findViewById<TextView>(R.id.bioExpand).text = getString(R.string.more)
                }
            }

            //Social: for other users, hide the instagram option when no handle is set
            if (selectedUserId != AppManager.instance.currentUserId) {
                // Overrides the earlier visibility: a null or empty handle hides both Instagram
                // buttons.
                requireView().findViewById<ImageView>(R.id.instagramProfile).visibility = if (!user.profile?.metaSocialInstagram.isNullOrEmpty()) View.VISIBLE else View.GONE
                requireView().findViewById<ImageView>(R.id.instagramProfileOfficial).visibility = if (!user.profile?.metaSocialInstagram.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            //Privacy
            requireView().findViewById<Switch>(R.id.privacySwitch).isChecked = user.profile?.privacyMode == PrivacyMode.PRIVATE.type
            updatePrivacyUI()

            //Header layout (official or regular)
            requireView().findViewById<View>(R.id.userProfileHeaderOfficial).visibility = if (user.isOfficial) View.VISIBLE else View.GONE
            requireView().findViewById<View>(R.id.userProfileHeaderRegular).visibility = if (!user.isOfficial) View.VISIBLE else View.GONE
            requireView().findViewById<View>(R.id.userPrivacyOptions).visibility = if (user.id == AppManager.instance.currentUserId) View.VISIBLE else View.GONE

            if (user.isOfficial) {
                //Profile image
                GlideApp.with(requireContext())
                    .load(user.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .into(requireView().findViewById<ImageView>(R.id.avatarImageOfficial))

                if (user.isOfficial) requireView().findViewById<ImageView>(R.id.userBadgeOfficial).setImageResource(R.drawable.user_badge_official_small)
                else if (user.isTopUser) requireView().findViewById<ImageView>(R.id.userBadgeOfficial).setImageResource(R.drawable.user_badge_top_small)
                else requireView().findViewById<ImageView>(R.id.userBadgeOfficial).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.usernameOfficial).text = user.username ?: ""
                requireView().findViewById<TextView>(R.id.userStatusOfficial).text = user.profile?.metaStatus ?: ""

                //Edit
                requireView().findViewById<TextView>(R.id.editUserOfficial).visibility = if (user.id == AppManager.instance.currentUserId) View.VISIBLE else View.GONE
                // Settings and alerts copy the edit button's visibility, so they only appear on
                // the user's own profile.
                requireView().findViewById<ImageView>(R.id.buttonSettingsOfficial).visibility = requireView().findViewById<TextView>(R.id.editUserOfficial).visibility
                requireView().findViewById<ImageView>(R.id.buttonAlertsOfficial).visibility = requireView().findViewById<TextView>(R.id.editUserOfficial).visibility

                //Three dots
                requireView().findViewById<ImageView>(R.id.buttonMoreOfficial).visibility = if (user.id == AppManager.instance.currentUserId) View.GONE else View.VISIBLE

                //Follow
                requireView().findViewById<TextView>(R.id.followUserOfficial).visibility = if (user.id != AppManager.instance.currentUserId) View.VISIBLE else View.GONE
            } else {
                //Profile image
                GlideApp.with(requireContext())
                    .load(user.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop()
                    .into(requireView().findViewById<ImageView>(R.id.avatarImage))

                if (user.isOfficial) requireView().findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_official_small)
                else if (user.isTopUser) requireView().findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_top_small)
                else requireView().findViewById<ImageView>(R.id.userBadge).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.username).text = user.username ?: ""
                requireView().findViewById<TextView>(R.id.userStatus).text = user.profile?.metaStatus ?: ""

                //Edit
                requireView().findViewById<TextView>(R.id.editUser).visibility = if (user.id == AppManager.instance.currentUserId) View.VISIBLE else View.GONE
                requireView().findViewById<ImageView>(R.id.buttonSettings).visibility = requireView().findViewById<TextView>(R.id.editUser).visibility
                requireView().findViewById<ImageView>(R.id.buttonAlerts).visibility = requireView().findViewById<TextView>(R.id.editUser).visibility

                //Three dots
                requireView().findViewById<ImageView>(R.id.buttonMore).visibility = if (user.id == AppManager.instance.currentUserId) View.GONE else View.VISIBLE

                //Follow
                requireView().findViewById<TextView>(R.id.followUser).visibility = if (user.id != AppManager.instance.currentUserId) View.VISIBLE else View.GONE
            }

            //Meta
            requireView().findViewById<TextView>(R.id.countPosts).text = user.countPosts.abbreviated()
            // The plural form is chosen from the count cut to Int, while the number itself is
            // shown in abbreviated form.
            requireView().findViewById<TextView>(R.id.countPostsTitle).text = (context?.resources?.getQuantityString(R.plurals.post, user.countPosts.toInt()) ?: "0").lowercase()
            requireView().findViewById<TextView>(R.id.countFans).text = user.countFans.abbreviated()
            requireView().findViewById<TextView>(R.id.countFansTitle).text = (context?.resources?.getQuantityString(R.plurals.fan, user.countFans.toInt()) ?: "0").lowercase()
            requireView().findViewById<TextView>(R.id.countFollowing).text = user.countFollowing.abbreviated()
            requireView().findViewById<TextView>(R.id.countFollowingTitle).text = (context?.resources?.getQuantityString(R.plurals.user_meta_following, user.countFollowing.toInt()) ?: "0").lowercase()

            //Follow button (official layout)
            requireView().findViewById<TextView>(R.id.followUserOfficial).isSelected = user.isFollowed
            // Both layouts' follow buttons are kept in step: selected and "unfollow" when
            // followed, otherwise "follow".
            requireView().findViewById<TextView>(R.id.followUserOfficial).text = if (user.isFollowed) getString(R.string.unfollow) else getString(R.string.follow)

            //Follow button (regular layout)
            requireView().findViewById<TextView>(R.id.followUser).isSelected = user.isFollowed
            requireView().findViewById<TextView>(R.id.followUser).text = if (user.isFollowed) getString(R.string.unfollow) else getString(R.string.follow)

            // Skipped on the first pass, when the flag is still true; every later pass enables
            // both follow buttons.
            preventInitialUserData.let { loaded ->
                if (!loaded) {
                    requireView().findViewById<TextView>(R.id.followUser).isEnabled = true
                    requireView().findViewById<TextView>(R.id.followUserOfficial).isEnabled = true
                }
            }
            // Cleared after the first non-null user, so from then on every redraw enables the
            // follow buttons.
            preventInitialUserData = false

            //Update the alert count
            refreshAlertCount(AppManager.instance.alertCount.value ?: 0L)
        }
    }

    /**
     * Needs a loaded user. With none, it does nothing, which is why the playlist observers and
     * onReturnedFromBackStack may call it early without harm.
     */
    private fun initializeUserPlaylistsData() {
        val user = viewModel.user.value
        if (user != null) {
            //Privacy for other user
            requireView().findViewById<View>(R.id.userPlaylistsOther)?.visibility = if (user.id == AppManager.instance.currentUserId) View.GONE else View.VISIBLE
            requireView().findViewById<View>(R.id.userPlaylistsUser)?.visibility = if (user.id == AppManager.instance.currentUserId) View.VISIBLE else View.GONE

            //Playlist data: other user
            requireView().findViewById<TextView>(R.id.playlistsTitleOther)?.text = String.format(
                "%s%s",
                getString(R.string.text_alignemnt),
                String.format(
                    getString(R.string.user_profile_playlists_other),
                    user.username ?: "",
                    playlistsViewModel.playlistCount.value ?: 0
                ))

            // INVISIBLE rather than GONE keeps the button's space in the layout when the count is
            // 0.
            requireView().findViewById<TextView>(R.id.showPlaylistsOther)?.visibility = if ((playlistsViewModel.playlistCount.value ?: 0L) > 0L) View.VISIBLE else View.INVISIBLE

            //Playlist hints: current user
            if (user.id == AppManager.instance.currentUserId) {
                // For the own profile, a non-zero count shows shuffle and a "show" label; zero
                // hides shuffle and turns the label into "create", matching the branch in the
                // showPlaylists click listener.
                if ((playlistsViewModel.playlistCount.value ?: 0L) != 0L) {
                    requireView().findViewById<TextView>(R.id.shuffleAllButton)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.showPlaylists)?.text = getString(R.string.show)

                } else {
                    requireView().findViewById<TextView>(R.id.shuffleAllButton)?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.showPlaylists)?.text = getString(R.string.playlist_create)
                }
            }
        }
    }

    private fun refreshAlertCount(alertCount: Long) {
        // The badge appears only on the own profile with at least one alert. It copies each
        // header's edit-button visibility, so it is shown only in the header whose edit button is
        // visible.
        if (alertCount > 0 && selectedUserId == AppManager.instance.currentUserId) {
            requireView().findViewById<TextView>(R.id.alertCountContainer).visibility = requireView().findViewById<TextView>(R.id.editUser).visibility
            requireView().findViewById<TextView>(R.id.alertCountContainerOfficial).visibility = requireView().findViewById<TextView>(R.id.editUserOfficial).visibility
            // Both badges get the same abbreviated count; visibility alone decides which one is
            // seen.
            requireView().findViewById<TextView>(R.id.alertCountContainer).text = alertCount.abbreviated()
            requireView().findViewById<TextView>(R.id.alertCountContainerOfficial).text = alertCount.abbreviated()
        } else {
            requireView().findViewById<TextView>(R.id.alertCountContainer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.alertCountContainerOfficial).visibility = View.GONE
        }
    }

    private fun setUserFollowed() {
        viewModel.updateFollowing()
    }

    private fun showAlerts() {
        // The same slide-left and slide-right pair is passed for both parts of the animation
        // argument.
        AppRoutingManager.instance.addSubfragmentToNavigationStack(AlertsFragment.initializationUrl, Pair(R.anim.slide_left to R.anim.slide_right, R.anim.slide_left to R.anim.slide_right))
    }

    private fun showCreatePlaylistPopup() {
        // The create button's action takes this fragment; the cancel button has no action and only
        // dismisses.
        PopupDialog.PopupDialogBuilder()
            .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
            .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
            .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY)
            .setTitle(getString(R.string.popup_title_playlist_create))
            .setInputHint(getString(R.string.playlist_name_hint))
            .setBody("")
            .setCancelable(true)
            .setDismissButton(getString(R.string.cancel), null)
            .setActionButton(getString(R.string.create), UserProfileFragmentShowCreatePlaylistPopupClosure(this@UserProfileFragment))
            .build(requireContext()).show()
    }

    private fun showProfileOptions() {
        //Display a bottom option sheet with profile-related options
        BottomOptionSheet().apply {
            // this@UserProfileFragment is needed because getString inside apply would otherwise
            // resolve against the sheet.
            setSheetTitle(this@UserProfileFragment.getString(R.string.user_profile_share_option_title))

            addAction(this@UserProfileFragment.getString(R.string.user_profile_share_option_share), R.drawable.icon_option_share, UserProfileFragmentShowProfileOptionsClosure(this@UserProfileFragment))
            addAction(this@UserProfileFragment.getString(R.string.user_profile_share_option_report), R.drawable.icon_option_report, UserProfileFragmentShowProfileOptionsClosure2(this@UserProfileFragment))

        }.show(fragmentManager ?: childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
    }

    private fun showSettings() {
        AppRoutingManager.instance.addSubfragmentToNavigationStack(SettingsFragment.getInitializationUrl(), Pair(R.anim.slide_left to R.anim.slide_right, R.anim.slide_left to R.anim.slide_right))
    }

    private fun showUserEdit() {
        // After the edit screen returns, the own profile takes the signed-in user from AppManager
        // and posts it. This triggers the user observer, which redraws. Another user's profile is
        // reloaded through setProfileUser instead.
        AppRoutingManager.instance.addFragmentToNavigationStack(UserProfileEditFragment.getInitializationUrl(selectedUserId, selectedUserObject), R.id.contentContainer, Pair(R.anim.slide_left to R.anim.slide_right, R.anim.slide_left to R.anim.slide_right), resultDelegate = {
            if (selectedUserId == AppManager.instance.currentUserId) {
                val updatedUser = AppManager.instance.currentUser
                if (updatedUser != null) {
                    selectedUserObject = updatedUser
                    viewModel.user.postValue(updatedUser)
                }
            } else {
                viewModel.setProfileUser(selectedUserId)
            }
        })
    }

    private fun showUserInstagramProfile() {
        // Does nothing when there is no user, profile or handle. Otherwise the handle is put into
        // the Instagram URL format and opened externally.
        viewModel.user.value?.profile?.metaSocialInstagram?.let {
            //Open the corresponding link
            Utilities.openExternalUrl(String.format(Globals.getInstagramPageUrlFormat(), it), requireContext())
        }
    }

    private fun showUserPlaylists() {
        AppRoutingManager.instance.addFragmentToNavigationStack(UserProfilePlaylistsFragment.getInitializationUrl(selectedUserId), R.id.contentContainer, Pair(R.anim.slide_left to R.anim.slide_right, R.anim.slide_left to R.anim.slide_right))
    }

    private fun updatePrivacyUI() {
        // Returns early when no profile is loaded, which happens when the switch is tapped before
        // user data arrives.
        val profile = viewModel.user.value?.profile ?: return
        // PUBLIC highlights the "off" label and greys the "on" label; PRIVATE does the reverse.
        when (PrivacyMode.fromType(profile.privacyMode)) {
            PrivacyMode.PUBLIC -> {
                requireView().findViewById<TextView>(R.id.privacySwitchOn).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorLightGray))
                requireView().findViewById<TextView>(R.id.privacySwitchOff).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            }

            PrivacyMode.PRIVATE -> {
                requireView().findViewById<TextView>(R.id.privacySwitchOn).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                requireView().findViewById<TextView>(R.id.privacySwitchOff).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorLightGray))
            }
        }
    }

    //Initializer functions
    override fun initializeFromArguments() {
        //Read in the user id
        selectedUserId = arguments?.getString(keyUserId) ?: AppManager.instance.currentUserId ?: ""
        // Bundle.getInt gives 0 for a missing key, so without a tab index the story page opens.
        initialScreenIdx = arguments?.getInt(keyInitialScreenIdx) ?: 0
        // The object is optional; when the key is absent, selectedUserObject stays null.
        arguments?.getString(keyUserObj)?.let { selectedUserObject = RESTManager.instance.generateGsonDeserializers().fromJson(it, User::class.java) }
    }

    //Initialization functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposed once at fragment destruction; a view recreated on the same fragment instance
        // would find the composite already disposed.
        disposableSubscription.dispose()
    }

    override fun onDestroyView() {
        // Cancelled before super so the delayed steps, which all call requireView, do not run
        // after the view is gone.
        contentInitJob?.cancel()
        contentInitJob = null
        super.onDestroyView()
    }

    override fun onReturnedFromBackStack() {
        super.onReturnedFromBackStack()
        //Update the data if required
        initializeUserPlaylistsData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Initialize the loader dialog
        loadingProgressDialog = LoaderDialog(view.context)

        //Prepare the viewModels for use
        viewModel = ViewModelProviders.of(this@UserProfileFragment, ContextLifecycleViewModelFactory(requireContext(), this@UserProfileFragment)).get(UserProfileViewModel::class.java)
        playlistsViewModel = ViewModelProviders.of(requireActivity(), ContextLifecycleViewModelFactory(requireContext(), this@UserProfileFragment)).get(UserPlaylistsViewModel::class.java)

        //Set the playlist user
        playlistsViewModel.setPlaylistUser(selectedUserId, false)

        //Initialize the UI state
        initializeUIState()

        //Initialize the various click listeners
        initializeListeners()

        //Show a loading animation
        requireView().findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.VISIBLE

        // Order matters: a 250 ms wait, then the passed-in object is posted (a null one is ignored
        // by the observer), then the server load starts. After another 100 ms, the playlists,
        // tabs, actions and suggestion card are set up. Buttons have no click actions until this
        // last step runs.
        contentInitJob = GlobalScope.launch(Dispatchers.Main) {
            //Wait for a given number of milliseconds before initializing the content
            delay(250L)

            //Fill the selected user data if any object was provided
            viewModel.user.postValue(selectedUserObject)

            //Restore the profile view
            viewModel.setProfileUser(selectedUserId)

            delay(100L)

            //Update the user's playlist data
            initializeUserPlaylistsData()

            //Initialize the various tabs (story, posts, likes)
            initializeTabs()

            //Initialize various user actions
            initializeUserActions()

            //Initialize the user suggestions container
            initializeSuggestionContainer()
        }
    }
}
