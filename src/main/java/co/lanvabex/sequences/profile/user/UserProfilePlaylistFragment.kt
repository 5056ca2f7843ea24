/*
 * Shows one playlist as a pull-to-dismiss card with a cover grid, metadata, a track list, and
 * play, shuffle, edit, privacy, follow and share actions. The companion builds routing URLs whose
 * query values are Base64-URL encoded. initializeFromArguments reads those values back into fields
 * before the view exists. onViewCreated wires the views, obtains two view models and, after a
 * delay, picks one of four ways to load the playlist. Every later UI update is driven by the
 * observer on viewModel.playlist, so the refresh methods read the current playlist from there
 * rather than from fields. Edit mode lives in editButton's selected state, and changes are saved
 * when editing ends or the view is destroyed.
 */
package co.lanvabex.sequences.profile.user

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.transition.TransitionInflater
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.AnalyticsLogger
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.global.views.cancellable_nested_scroll.CancellableNestedScrollView
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.managers.RoutingFragment
import co.lanvabex.managers.RoutingScreenFactory
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PrivacyMode
import co.lanvabex.sequences.feed.feed_item_views.helper_views.PullToDismissViewGroup
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Routed screen for a single playlist; which of two layouts it inflates depends on whether userId
 * matches the signed-in user.
 */
class UserProfilePlaylistFragment : RoutingFragment() {

    /**
     * Compared with AppManager.instance.currentUserId to choose the layout, the edit button id,
     * the adapter's ownership flag and the share button swap; initializeFromArguments turns a
     * missing argument into an empty string.
     */
    internal var userId: String? = null
    internal var playlistId: String? = null
    /**
     * Unlike playlistId and userId, stays null when the argument is absent, which is what lets the
     * load dispatch in onViewCreated skip the external-id path.
     */
    internal var externalPlaylistId: String? = null
    /**
     * Set either from the serialized playlist argument or from the local load in onViewCreated;
     * whether it is non-null decides whether loadPlaylistObject is used.
     */
    private var playlistObj: Playlist? = null
    /**
     * Only one of the two share views may exist in a given layout, so both are nullable and every
     * use goes through ?.
     */
    private var sharePlaylistButton: View? = null
    private var sharePlaylistButtonOther: View? = null
    /**
     * Its isSelected flag is the edit-mode state: true while the track list is being edited, and
     * it is checked again in onDestroyView.
     */
    internal var editButton: TextView? = null

    /**
     * Assigned in onViewCreated; touching any of these lateinit properties earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var tracksAdapter: UserPlaylistTracksAdapter
    internal lateinit var viewModel: UserProfilePlaylistViewModel
    internal lateinit var playlistsViewModel: UserPlaylistsViewModel
    internal lateinit var loadingProgressDialog: LoaderDialog
    internal lateinit var displayMetrics: DisplayMetrics

    /**
     * Cleared in onDestroyView so anything added to it does not outlive the view.
     */
    internal val disposableSubscription = CompositeDisposable()

    /**
     * Routing factory: turns this screen into a URL and back into a fragment instance.
     */
    companion object: RoutingScreenFactory {

        // These names serve both as query parameter names in the URLs below and as keys read from
        // the arguments Bundle.
        const val keyPlaylistId = "keyPlaylistId"
        const val keyUserId = "keyUserId"
        const val keyExternalPlaylistId = "keyExternalPlaylistId"
        const val keyPlaylistObject = "keyPlaylistObject"
        const val keyTransitionCoverGrid = "keyTransitionCoverGrid"
        const val keyTransitionDataContainer = "keyTransitionDataContainer"
        const val keyTransitionActionContainer = "keyTransitionActionContainer"

        override var screenClass: Class<*> = UserProfilePlaylistFragment::class.java
        override var fragmentContainerId: Int? = null
        override var urlHost: String = "userProfilePlaylist"
        // Five %s slots, filled in this order: playlist id, user id, and the cover grid, data
        // container and action container transition names.
        override var queryFormat: String? = "$keyPlaylistId=%s&$keyUserId=%s&$keyTransitionCoverGrid=%s&$keyTransitionDataContainer=%s&$keyTransitionActionContainer=%s"
        override var arguments: MutableList<Bundle>? = null

        // The argument Bundle is attached unchanged; it is read later by initializeFromArguments.
        override fun createInstance(argumentPath: Bundle?): RoutingFragment {
            val fragment = UserProfilePlaylistFragment()
            fragment.arguments = argumentPath
            return fragment
        }

        // Only the first element (the transition name) of each shared-element pair is used, and
        // the View is ignored. Example: with no sharedElements, the three transition parameters
        // end in "=" with nothing after, and only the ids are encoded. A null playlistId is turned
        // into an empty string before it is encoded.
        fun getInitializationUrl(playlistId: String? = null, userId: String = "", sharedElements: Map<String, Pair<String, View>?>? = null): String {
            return "${getUrlBase()}?${String.format(queryFormat!!, (playlistId ?: "").toBase64UrlEncoded(), userId.toBase64UrlEncoded(), sharedElements?.get(keyTransitionCoverGrid)?.first?.toBase64UrlEncoded() ?: "",
                sharedElements?.get(keyTransitionDataContainer)?.first?.toBase64UrlEncoded() ?: "", sharedElements?.get(keyTransitionActionContainer)?.first?.toBase64UrlEncoded() ?: "")}"
        }

        // Carries a single parameter, so the other fields fall back to their defaults in
        // initializeFromArguments.
        fun getInitializationUrl(externalPlaylistId: String): String {
            return "${getUrlBase()}?${String.format("$keyExternalPlaylistId=%s", externalPlaylistId.toBase64UrlEncoded())}"
        }

        // Serializes the whole playlist to JSON with the REST Gson setup so the screen can show it
        // without fetching it by id.
        fun getInitializationUrl(playlist: Playlist): String {
            return "${getUrlBase()}?${String.format("$keyPlaylistObject=%s", RESTManager.instance.generateGsonSerializers().toJson(playlist).toString().toBase64UrlEncoded())}"
        }
    }

    /**
     * Transition names keyed by the three transition key constants; filled from arguments and
     * applied to views in initializeViews.
     */
    private val sharedTransitions = mutableMapOf<String, String>()

    /**
     * After this runs, playlistId and userId are never null, only possibly empty, while
     * externalPlaylistId and playlistObj may remain null.
     */
    override fun initializeFromArguments() {
        this.playlistId = arguments?.getString(keyPlaylistId) ?: ""
        this.externalPlaylistId = arguments?.getString(keyExternalPlaylistId)
        this.userId = arguments?.getString(keyUserId) ?: ""

        val playlistObjJson = arguments?.getString(keyPlaylistObject)

        // Uses the same REST Gson setup as the serializer in getInitializationUrl(Playlist), so
        // the object round-trips through the argument string.
        if (playlistObjJson != null) {
            this.playlistObj = RESTManager.instance.generateGsonDeserializers().fromJson(playlistObjJson, Playlist::class.java)
        }

        // With no arguments the map stays empty, so initializeViews assigns null transition names.
        if (arguments != null) {
            sharedTransitions[keyTransitionCoverGrid] = arguments?.getString(keyTransitionCoverGrid) ?: ""
            sharedTransitions[keyTransitionDataContainer] = arguments?.getString(keyTransitionDataContainer) ?: ""
            sharedTransitions[keyTransitionActionContainer] = arguments?.getString(keyTransitionActionContainer) ?: ""
        }
    }

    /**
     * The same default transition is used for entering and returning shared elements.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)
        this.sharedElementReturnTransition = TransitionInflater.from(context).inflateTransition(R.transition.transition_shared_element_default)

        // Holds the fragment's enter transition until it is started explicitly.
        this.postponeEnterTransition()
    }

    /**
     * The signed-in user's own playlist gets the editable layout; any other user's playlist gets
     * the "_other" layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if(this.userId == AppManager.instance.currentUserId) {
            return inflater.inflate(R.layout.fragment_user_profile_playlist, container, false)
        } else {
            return inflater.inflate(R.layout.fragment_user_profile_playlist_other, container, false)
        }
    }

    /**
     * Saves a pending edit first if the screen is torn down while still in edit mode, so
     * reordering or removals are not lost.
     */
    override fun onDestroyView() {
        if(this.editButton?.isSelected == true) {
            viewModel.updatePlaylist()
        }

        // Cleared before super so the subscriptions end while the view is still attached.
        disposableSubscription.clear()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cached for the dp-to-pixel conversions in initializeViews and the pull-to-dismiss
        // callback.
        displayMetrics = view.context.resources.displayMetrics

        sharePlaylistButton = view.findViewById(R.id.sharePlaylistButton)
        sharePlaylistButtonOther = view.findViewById(R.id.sharePlaylistButtonOther)

        // The two layouts use different ids for the edit button, so the lookup must match the
        // layout chosen in onCreateView.
        editButton = if(this.userId == AppManager.instance.currentUserId) {
            view.findViewById(R.id.editButton)
        } else {
            view.findViewById(R.id.editButtonOther)
        }

        // The flag tells the adapter whether the viewer owns this playlist; the delegate handles
        // callbacks from track rows.
        tracksAdapter = UserPlaylistTracksAdapter(this.userId == AppManager.instance.currentUserId, view.context, viewLifecycleOwner)
        tracksAdapter.delegate = (UserProfilePlaylistFragmentOnViewCreatedInlinedWithLambda1(view, this))

        // Nested scrolling is turned off on the list so it does not consume nested scroll events
        // itself.
        requireView().findViewById<RecyclerView>(R.id.playlistTracksRecycler).layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)

        (requireView().findViewById<RecyclerView>(R.id.playlistTracksRecycler)).adapter = tracksAdapter
        (requireView().findViewById<RecyclerView>(R.id.playlistTracksRecycler)).isNestedScrollingEnabled = false

        // Both view models come from a provider scoped to this fragment, built through the same
        // context-and-lifecycle factory.
        viewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(context!!, this)).get(UserProfilePlaylistViewModel::class.java)
        playlistsViewModel = ViewModelProviders.of(this, ContextLifecycleViewModelFactory(context!!, this)).get(UserPlaylistsViewModel::class.java)

        // Order matters: initializeViewData registers the playlist observer, which may fire at
        // once and uses editButton, tracksAdapter and views that the first two calls have already
        // set up.
        initializeViews()
        initializeListeners()
        initializeViewData()

        // Loading starts on the main thread 700 ms after the view is created; the coroutine runs
        // in GlobalScope rather than a lifecycle scope.
        GlobalScope.launch(Dispatchers.Main) {
            delay(700)

            // Marks that the local load below was attempted, so the passed-object branch is
            // skipped even when the local result is non-null.
            var loaded = false

            // The current user's own playlists are read from local storage
            if(this@UserProfilePlaylistFragment.playlistObj == null && this@UserProfilePlaylistFragment.playlistId != null &&
                    this@UserProfilePlaylistFragment.userId != null && this@UserProfilePlaylistFragment.userId == AppManager.instance.currentUserId) {

                // The return value replaces playlistObj but is not sent to loadPlaylistObject
                // here, because loaded is set to true.
                this@UserProfilePlaylistFragment.playlistObj = viewModel.loadPlaylistLocally(this@UserProfilePlaylistFragment.playlistId!!)

                loaded = true
            }

            // Example: the user's own playlist "p1" with no object argument is first loaded
            // locally, then falls through to loadPlaylistWithId("p1", userId), because playlistId
            // and userId are non-empty strings, not null. A serialized playlist argument from
            // another user goes to loadPlaylistObject.
            if (this@UserProfilePlaylistFragment.playlistObj != null && !loaded) {
                viewModel.loadPlaylistObject(this@UserProfilePlaylistFragment.playlistObj!!)
            } else if (this@UserProfilePlaylistFragment.externalPlaylistId != null) {
                viewModel.loadPlaylistWithExternalId(this@UserProfilePlaylistFragment.externalPlaylistId!!)
            } else if (this@UserProfilePlaylistFragment.playlistId != null && this@UserProfilePlaylistFragment.userId != null) {
                viewModel.loadPlaylistWithId(this@UserProfilePlaylistFragment.playlistId!!, this@UserProfilePlaylistFragment.userId!!)
            }
        }
    }

    /**
     * Must run after onViewCreated has assigned viewModel, tracksAdapter and editButton, since
     * every handler reads them.
     */
    private fun initializeListeners() {
        requireView().findViewById<TextView>(R.id.playButton).setOnClickListener {
            // Passes the whole current playlist value; initializeViewData keeps the button
            // disabled until a non-null value has been observed.
            MusicPlayerManager.instance.playTrack(viewModel.playlist.value)
        }

        editButton?.setOnClickListener {
            // Flips edit mode and relabels the button "done" or "edit" to match the new state.
            editButton?.isSelected = editButton?.isSelected != true
            editButton?.text = if(editButton?.isSelected == true) this@UserProfilePlaylistFragment.getString(R.string.done) else this@UserProfilePlaylistFragment.getString(R.string.edit)

            tracksAdapter.setEditing(editButton?.isSelected == true)

            // Saving happens only when leaving edit mode, so one round of edits leads to one
            // updatePlaylist call.
            if(this@UserProfilePlaylistFragment.editButton?.isSelected != true) {
                viewModel.updatePlaylist()
            }
        }

        // The follow button is looked up with a null check because a layout may not contain it.
        if(requireView().findViewById<TextView>(R.id.followButton) != null) {
            requireView().findViewById<TextView>(R.id.followButton).setOnClickListener(UserProfilePlaylistFragmentInitializeListenersClosure3(this))
        }

        // refreshPrivacyStatus redraws from whatever viewModel.playlist holds right after
        // updatePlaylistPrivacy returns.
        requireView().findViewById<TextView>(R.id.privacyButton)?.setOnClickListener {
            viewModel.updatePlaylistPrivacy()

            refreshPrivacyStatus()
        }

        requireView().findViewById<TextView>(R.id.shuffleButton).setOnClickListener {
            MusicPlayerManager.instance.playTrack(viewModel.playlist.value, shuffled = true)
        }

        sharePlaylistButton?.setOnClickListener {
            showShareOptions()
        }

        sharePlaylistButtonOther?.setOnClickListener {
            showShareOptions()
        }

        // Tapping the title is handled by a separate listener class that receives this fragment.
        requireView().findViewById<TextView>(R.id.playlistTitle).setOnClickListener(UserProfilePlaylistFragmentInitializeListenersClosure8(this))
    }

    /**
     * Sets the loading state (owner row hidden, play and shuffle disabled) and subscribes to the
     * playlist; all later UI updates happen in the observer.
     */
    private fun initializeViewData() {
        requireView().findViewById<View>(R.id.userInfoContainer)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.playButton).isEnabled = false
        requireView().findViewById<TextView>(R.id.shuffleButton)?.isEnabled = false

        loadingProgressDialog = LoaderDialog(context!!)

        // Observed with viewLifecycleOwner so the observer is removed with the view; null
        // emissions are ignored and leave the previous state on screen.
        viewModel.playlist.observe(viewLifecycleOwner, Observer {
            if(it != null) {
                refreshPrivacyStatus()

                refreshFollowingStatus()
                refreshPlaylistUser()

                // Editability comes from the playlist itself, separately from the ownership flag
                // the adapter received when it was built.
                tracksAdapter.setEditable(it.isEditable())

                requireView().findViewById<TextView>(R.id.playButton).isEnabled = true
                requireView().findViewById<TextView>(R.id.shuffleButton)?.isEnabled = true

                tracksAdapter.setData(it)

                // The gray gradient is shown by default and removed below as soon as any cover
                // image exists.
                requireView().findViewById<ConstraintLayout>(R.id.coverGrid).background = context!!.getDrawable(R.drawable.gradient_gray)

                val playlistImagePlaceholders = arrayOf(
                    requireView().findViewById<ImageView>(R.id.coverImage1)!!,
                    requireView().findViewById<ImageView>(R.id.coverImage2)!!,
                    requireView().findViewById<ImageView>(R.id.coverImage3)!!)

                // Fills three cover slots. Example: with 2 covers, slots 0 and 1 load images and
                // slot 2 is hidden; with no covers, slot 0 shows the large placeholder, slots 1
                // and 2 are hidden, and the gradient stays.
                for (i in playlistImagePlaceholders.indices) {
                    if (it.trackCovers != null && it.trackCovers!!.size > i) {
                        requireView().findViewById<ConstraintLayout>(R.id.coverGrid).background = null

                        playlistImagePlaceholders[i].visibility = View.VISIBLE

                        // Glide loads each cover with disk caching off and a crossfade built by
                        // Utilities.glideCrossfadeBuilder.
                        GlideApp.with(context!!)
                            .load(it.trackCovers!![i])
                            .placeholder(R.drawable.placeholder_large)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                            .into(playlistImagePlaceholders[i])
                    } else {
                        if(i != 0) playlistImagePlaceholders[i].visibility = View.GONE else {
                            playlistImagePlaceholders[i].visibility = View.VISIBLE

                            playlistImagePlaceholders[i].setImageResource(R.drawable.placeholder_large)
                        }
                    }
                }

                requireView().findViewById<TextView>(R.id.playlistTitle).text = it.title

                // Three metadata forms: the owner sees counts and total duration, a social
                // playlist shows one fixed line, and anyone else sees the owner's username with
                // the counts plus a follow button.
                if(it.ownerId == AppManager.instance.currentUserId) {
                    requireView().findViewById<TextView>(R.id.followButton)?.visibility = View.GONE
                    // getQuantityString picks the singular or plural word for each count, such as
                    // 1 song versus 5 songs.
                    requireView().findViewById<TextView>(R.id.playlistMeta).text = String.format(context!!.getString(R.string.feed_playlist_meta),
                        it.countTracks, context?.resources?.getQuantityString(R.plurals.song, it.countTracks.toInt()) ?: "0",
                        it.countFollowers, context?.resources?.getQuantityString(R.plurals.follower, it.countFollowers.toInt()) ?: "0",
                        it.duration.toTimeString())
                } else if(it.isSocial()) {
                    requireView().findViewById<TextView>(R.id.followButton)?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.playlistMeta).text = context!!.getString(R.string.playlist_meta_social)
                } else {
                    requireView().findViewById<TextView>(R.id.followButton)?.visibility = View.VISIBLE

                    requireView().findViewById<TextView>(R.id.playlistMeta).text = String.format(context!!.getString(R.string.feed_playlist_meta_other),
                        it.owner?.username ?: "", it.countTracks, context?.resources?.getQuantityString(R.plurals.song, it.countTracks.toInt()) ?: "0",
                        it.countFollowers, context?.resources?.getQuantityString(R.plurals.follower, it.countFollowers.toInt()) ?: "0")
                }
            }
        })
    }

    /**
     * Applies transition names from the routing arguments, so shared-element transitions match
     * views on the screen that opened this one.
     */
    private fun initializeViews() {
        (requireView().findViewById<ConstraintLayout>(R.id.coverGrid)).transitionName = sharedTransitions[keyTransitionCoverGrid]
        (requireView().findViewById<ConstraintLayout>(R.id.dataContainer)).transitionName = sharedTransitions[keyTransitionDataContainer]
        (requireView().findViewById<ConstraintLayout>(R.id.playlistActionsContainer)).transitionName = sharedTransitions[keyTransitionActionContainer]
        
        // The close button's handler is a shared object that does not capture this fragment.
        requireView().findViewById<ImageView>(R.id.itemCloseButton).setOnClickListener(UserProfilePlaylistFragmentInitializeViewsClosure)

        (requireView().findViewById<PullToDismissViewGroup>(R.id.pullToDismiss)).delegate = object: PullToDismissViewGroup.PullToDismissViewGroupDelegate {
            // A completed pull is treated the same as pressing back.
            override fun onDismissed() {
                AppRoutingManager.instance.backPressed()
            }

            override fun shouldPreventPullToDismiss(): Boolean {
                return true
            }

            // The screen underneath is made visible while dragging so it shows through, and hidden
            // again when the drag ends.
            override fun onDragStarted() {
                AppRoutingManager.instance.setPreviousFragmentVisibility(true)
            }

            // Corner radius grows with the drag: with density 3 and percentage 0.5 it is 30 × 3 ×
            // 0.5 = 45 px, while the close button fades to alpha 0.5.
            override fun onDragChanged(percentage: Float) {
                (requireView().findViewById<CardView>(R.id.cardContainer)).radius = 30f * displayMetrics.density * percentage

                (requireView().findViewById<ImageView>(R.id.itemCloseButton)).alpha = 1-percentage
            }

            override fun onDragEnded() {
                AppRoutingManager.instance.setPreviousFragmentVisibility(false)
            }
        }

        (requireView().findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout)).setPadding(0, 0, 0, (64f * displayMetrics.density).toInt())

        (requireView().findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout)).clipToPadding = false

        requireView().findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout).setOnScrollChangeListener(UserProfilePlaylistFragmentInitializeViewsInlinedApplyLambda1(this))

        // Scrolls the outer scroll view back to the top.
        requireView().findViewById<ImageView>(R.id.itemToTopButton).setOnClickListener {
            (requireView().findViewById<CancellableNestedScrollView>(R.id.itemScrollLayout)).smoothScrollTo(0,0)
        }
    }

    /**
     * forcedStatus, when given, overrides the playlist's isFollowed flag, so the button can be
     * redrawn before the model changes; it does nothing until the playlist has loaded or if the
     * layout has no follow button.
     */
    internal fun refreshFollowingStatus(forcedStatus: Boolean? = null) {
        if(requireView().findViewById<TextView>(R.id.followButton) != null && viewModel.playlist.value != null) {
            requireView().findViewById<TextView>(R.id.followButton).isSelected = forcedStatus ?: viewModel.playlist.value!!.isFollowed

            // The followed state shows the "unfollow" label; otherwise it shows "get".
            requireView().findViewById<TextView>(R.id.followButton).text = if(forcedStatus ?: viewModel.playlist.value!!.isFollowed) getString(R.string.unfollow) else getString(R.string.get)
            // The icon is shown only in the not-followed state; 0 clears the drawable.
            requireView().findViewById<TextView>(R.id.followButton).setCompoundDrawablesWithIntrinsicBounds(if(requireView().findViewById<TextView>(R.id.followButton).isSelected) 0 else R.drawable.icon_get_playlist, 0, 0, 0)
        }
    }

    /**
     * Fills the owner row only when the playlist has an owner who is not the signed-in user;
     * otherwise the row keeps the GONE set in initializeViewData.
     */
    internal fun refreshPlaylistUser() {
        if(viewModel.playlist.value?.owner != null && viewModel.playlist.value?.owner?.id != AppManager.instance.currentUserId) {
            requireView().findViewById<View>(R.id.userInfoContainer)?.visibility = View.VISIBLE

            GlideApp.with(context!!)
                .load(viewModel.playlist.value?.owner?.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(requireView().findViewById(R.id.avatarImage))

            // An official badge takes precedence over a top-user badge when both flags are set.
            if (viewModel.playlist.value?.owner?.isOfficial == true) {
                requireView().findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_official_small)
            } else if (viewModel.playlist.value?.owner?.isTopUser == true) {
                requireView().findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_top_small)
            } else {
                requireView().findViewById<ImageView>(R.id.userBadge).visibility = View.GONE
            }

            requireView().findViewById<TextView>(R.id.followUserButton).visibility = if(viewModel.playlist.value?.owner?.id == AppManager.instance.currentUserId) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.followUserButton).isSelected = viewModel.playlist.value?.owner?.isFollowed == true
            requireView().findViewById<TextView>(R.id.followUserButton).text = context!!.getString(if(viewModel.playlist.value?.owner?.isFollowed == true) R.string.unfollow else R.string.follow)

            requireView().findViewById<TextView>(R.id.username).text = viewModel.playlist.value?.owner?.username ?: ""
            requireView().findViewById<TextView>(R.id.userMeta).text = context!!.getString(R.string.playlist_user_meta_action)

            // The owner is non-null here because of the outer check; both listeners capture this
            // owner instance.
            requireView().findViewById<TextView>(R.id.followUserButton).setOnClickListener(UserProfilePlaylistFragmentRefreshPlaylistUserInlinedLetLambda1(viewModel.playlist.value?.owner!!, this))
            requireView().findViewById<TextView>(R.id.showUserProfile).setOnClickListener(UserProfilePlaylistFragmentRefreshPlaylistUserClosure1x2(viewModel.playlist.value?.owner!!))
        }
    }

    /**
     * Shows privacy and edit controls only for editable playlists, and picks the privacy label and
     * style from isSocial and privacyMode; nothing happens before the playlist loads.
     */
    private fun refreshPrivacyStatus() {
        if (viewModel.playlist.value != null) {
            if (viewModel.playlist.value!!.isEditable()) {
                requireView().findViewById<TextView>(R.id.privacyButton)?.visibility = View.VISIBLE
                editButton?.visibility = View.VISIBLE

                // The two share buttons are swapped only when viewing another user's layout; on
                // the owner's layout they are left as inflated.
                if (userId != AppManager.instance.currentUserId) {
                    sharePlaylistButtonOther?.visibility = View.VISIBLE
                    sharePlaylistButton?.visibility = View.GONE
                }

                requireView().findViewById<TextView>(R.id.privacyButton)?.apply {
                    // Social playlists show a combined label, the uppercase privacy type name and
                    // the uppercase social label joined by " - ". An unknown mode shows the social
                    // label alone.
                    if (viewModel.playlist.value!!.isSocial()) {
                        this.text = if (viewModel.playlist.value!!.privacyMode == PrivacyMode.PUBLIC.type) String.format(
                            "%s - %s", PrivacyMode.PUBLIC.getTypeName(context).uppercase(),
                            this@UserProfilePlaylistFragment.getString(R.string.playlist_social).uppercase()
                        ) else
                            if (viewModel.playlist.value!!.privacyMode == PrivacyMode.PRIVATE.type) String.format(
                                "%s - %s", PrivacyMode.PRIVATE.getTypeName(context).uppercase(),
                                this@UserProfilePlaylistFragment.getString(R.string.playlist_social).uppercase()
                            ) else
                                this@UserProfilePlaylistFragment.getString(R.string.playlist_social).uppercase()

                        setBackgroundResource(R.drawable.selector_background_primary_50dp)
                        setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.selector_text_white_primary)))

                        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.playlist_privacy_icon_social, 0, 0, 0)

                        // setCompoundDrawableTintList exists only from API 23, so older devices
                        // keep the icon's own color.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.selector_text_white_primary)))
                        }

                    } else if (viewModel.playlist.value!!.privacyMode == PrivacyMode.PUBLIC.type) {
                        this.text = PrivacyMode.PUBLIC.getTypeName(context)
                        setBackgroundResource(R.drawable.selector_background_primary_50dp)
                        setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.selector_text_white_primary)))

                        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.playlist_privacy_icon_public, 0, 0, 0)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.selector_text_white_primary)))
                        }

                    }else if (viewModel.playlist.value!!.privacyMode == PrivacyMode.PRIVATE.type) {
                        this.text = PrivacyMode.PRIVATE.getTypeName(context)
                        // Private mode uses the outlined white background with the inverted text
                        // color, unlike the filled style used for public and social.
                        setBackgroundResource(R.drawable.selector_background_white_stroke_50dp)
                        setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.selector_text_primary_white)))

                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.playlist_privacy_icon_private, 0, 0, 0)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.selector_text_primary_white)))
                        }
                    }
                }
            } else {
                // For non-editable playlists the share buttons swap the other way, and the privacy
                // and edit controls are hidden.
                if(userId != AppManager.instance.currentUserId) {
                    sharePlaylistButton?.visibility = View.VISIBLE
                    sharePlaylistButtonOther?.visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.privacyButton)?.visibility = View.GONE
                editButton?.visibility = View.GONE
            }
        }
    }

    /**
     * Logs the share analytics event on every call, even when no playlist has loaded yet and so no
     * sheet is shown.
     */
    private fun showShareOptions() {
        AnalyticsLogger.instance.logEvent(AnalyticsLogger.AnalyticsEvent.SHARE.addParam("source", "playlist").addParam("type", "playlist"))

        if(viewModel.playlist.value != null) {
            val bottomSheetOptions = BottomOptionSheet()
            bottomSheetOptions.setSheetTitle(getString(R.string.feed_item_share_option_title))

            // A GENERATED playlist gets only a "create playlist" action; any other type gets
            // "share", plus "make social" when the viewer owns the playlist.
            when(viewModel.playlistType) {
                UserProfilePlaylistViewModel.PlaylistLoadType.GENERATED -> {
                    bottomSheetOptions.addAction(getString(R.string.feed_item_share_option_create_playlist),
                        R.drawable.icon_option_generate_playlist, UserProfilePlaylistFragmentShowShareOptionsInlinedLetLambda1(this))
                }
                else -> {
                    bottomSheetOptions.addAction(getString(R.string.feed_item_share_option_share),
                        R.drawable.icon_option_share, UserProfilePlaylistFragmentShowShareOptionsInlinedLetLambda2(viewModel.playlist.value!!, this))

                    if(viewModel.playlist.value!!.ownerId == AppManager.instance.currentUserId) {
                        bottomSheetOptions.addAction(getString(R.string.feed_item_share_option_social_playlist),
                            R.drawable.icon_option_make_playlist_social, UserProfilePlaylistFragmentShowShareOptionsInlinedLetLambda3(viewModel.playlist.value!!, this))
                    }
                }
            }

            // Falls back to childFragmentManager when fragmentManager is null.
            bottomSheetOptions.show(this.fragmentManager ?: this.childFragmentManager, "BOTTOM_OPTION_SHEET_TAG")
        }
    }
}
