/*
 * Shows a user's playlists in a RecyclerView, either as a profile list or as a picker for adding a
 * track to a playlist. onViewCreated reads the fragment arguments, picks a UserPlaylistsViewModel
 * scoped to the activity or to the fragment, and builds the nested UserPlaylistsAdapter with
 * add-mode and owner-mode flags. initializeListeners then feeds the view model's playlists and
 * loading flag into the adapter. The adapter puts fixed header rows and, while loading, one loader
 * row before the playlist rows, and every position-to-data lookup subtracts both. Row taps, swipes
 * and the create popup report back through a delegate object built from the fragment and its
 * shared add-mode reference.
 */
package co.lanvabex.sequences.profile.user

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.dialogs.loader.LoaderDialog
import co.lanvabex.global.dialogs.popup.PopupDialog
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.ContextLifecycleViewModelFactory
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleRecyclerAdapter
import co.lanvabex.global.views.recyclerview_swipe.SwipeControllerCallback
import co.lanvabex.managers.AppManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.PlaylistMeta
import co.lanvabex.models.PrivacyMode
import co.lanvabex.models.Track
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicReference

class UserProfilePlaylistsSubFragment : Fragment() {
    companion object {
        /**
         * Argument keys read back in onViewCreated; the add-mode flag is checked before the user
         * id, so a bundle with the flag set never reaches the user-id branch.
         */
        const val keyIsAddToPlaylistMode = "keyIsAddToPlaylistMode"
        const val keyUserId = "keyUserId"
        const val keyTrackToAdd = "keyTrackToAdd"

        /**
         * Each format has one %d slot, filled with an integer to make a per-item transition name.
         */
        const val transitionFormatCoverGrid = "transition_%d_coverGrid"
        const val transitionFormatDataContainer = "transition_%d_dataContainer"
        const val transitionFormatActionContainer = "transition_%d_actionContainer"

        /**
         * The track is turned into a JSON string with RESTManager's Gson serializers so it fits in
         * the Bundle; onViewCreated reads it back with the matching deserializers. No user id is
         * stored, so with isAddToPlaylistMode false onViewCreated takes its last branch and the
         * track is ignored.
         */
        fun createInstance(isAddToPlaylistMode: Boolean, trackObject: Track): UserProfilePlaylistsSubFragment {
            val fragment = UserProfilePlaylistsSubFragment()
            val args = Bundle()
            args.putBoolean(keyIsAddToPlaylistMode, isAddToPlaylistMode)
            args.putString(keyTrackToAdd, RESTManager.instance.generateGsonSerializers().toJson(trackObject).toString())
            fragment.arguments = args
            return fragment
        }

        /**
         * Forces add mode off so onViewCreated takes the user-id branch and gets a fragment-scoped
         * view model.
         */
        fun createInstance(userId: String): UserProfilePlaylistsSubFragment {
            val fragment = UserProfilePlaylistsSubFragment()
            val args = Bundle()
            args.putBoolean(keyIsAddToPlaylistMode, false)
            args.putString(keyUserId, userId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Disposed in onDestroy; a disposed CompositeDisposable disposes anything added to it
     * afterwards.
     */
    val disposableSubscription = CompositeDisposable()
    /**
     * Assigned only inside onViewCreated's arguments block, so a fragment created without
     * arguments leaves it unset and initializeListeners throws on first access.
     */
    internal lateinit var viewModel: UserPlaylistsViewModel
    internal lateinit var playlistsAdapter: UserPlaylistsAdapter

    internal lateinit var loadingProgressDialog: LoaderDialog

    /**
     * Row layout by mode: owner browsing is [actions, create, loader?, playlists], owner adding is
     * [create, loader?, playlists], and non-owner is [loader?, playlists]. The loader row sits at
     * index getDataOffset() and exists only while isLoadingData is true.
     */
    class UserPlaylistsAdapter(private val context: Context, private val lifecycleOwner: LifecycleOwner, private val isInAddMode: Boolean = false, private val isOwnerMode: Boolean = true) : LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {
        interface UserPlaylistAdapterDelegate {
            fun playlistSelected(playlistMeta: PlaylistMeta, sharedElements: Map<String, Pair<String, View?>>?)
            fun createPlaylist()
            fun shuffleAllPlaylists()
            fun playlistShareSelected(playlistMeta: PlaylistMeta)
            fun playlistDeleted(playlistMeta: PlaylistMeta)
        }

        /**
         * Receives taps and swipe actions; while it is null, getDelegate()?. calls do nothing.
         */
        internal var delegate: UserPlaylistAdapterDelegate? = null
        internal val data = mutableListOf<PlaylistMeta>()
        /**
         * Used by PlaylistViewHolder to turn the 10dp cover corner radius into pixels.
         */
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        /**
         * Starts true so the loader row is counted before the first setData call.
         */
        internal var isLoadingData = true

        /**
         * Builds the swipe-to-reveal button setup, but the ItemTouchHelper is only attached in
         * owner mode, and this runs only outside add mode, so swiping exists only when an owner is
         * browsing.
         */
        private fun initializeSwipe(recycler: RecyclerView) {
            val callback = SwipeControllerCallback(recycler)
            // Left swipe is the default; swipeFlagsForPosition narrows it row by row.
            callback.swipeFlags = (ItemTouchHelper.LEFT)
            callback.rightButtonColor = (ContextCompat.getColor(context, R.color.colorPrimary))
            callback.rightButtonTextColor = (Color.WHITE)
            callback.rightButtonText = (context.getString(R.string.delete))
            callback.buttonCustomFont = (Typeface.createFromAsset(context.assets, "fonts/helveticaneue_condensed_bold.otf"))
            callback.swipeDelegate = (object : SwipeControllerCallback.SwipeControllerDelegate {
                override fun onLeftButtonClicked(position: Int) {}

                override fun swipeFlagsForPosition(position: Int): Int {
                    // Header rows and the loader return 0 so they cannot be swiped. For example,
                    // for an owner browsing while loading, positions 0 and 1 fall below the offset
                    // of 2, and position 2 is the LOADER type.
                    return if (position < getDataOffset() || getItemViewType(position) != PlaylistCellType.PLAYLIST.viewType) 0 else ItemTouchHelper.LEFT
                }

                override fun leftButtonTextForItem(position: Int): String? {
                    return null
                }

                override fun onRightButtonClicked(position: Int) {
                    // Same mapping as onBindViewHolder: position minus loader row minus header
                    // rows. For an owner browsing with loading done, position 2 maps to data[0];
                    // while loading, position 3 does.
                    getDelegate()?.playlistDeleted(data[position - (if (isLoadingData) 1 else 0) - getDataOffset()])
                }

                override fun rightButtonTextForItem(position: Int): String {
                    // Own playlists get the delete label and others the unfollow label; either one
                    // fires the same playlistDeleted callback.
                    return if (data[position - (if (isLoadingData) 1 else 0) - getDataOffset()].ownerId == AppManager.instance.currentUserId) {
                        context.getString(R.string.delete)
                    } else {
                        context.getString(R.string.unfollow)
                    }
                }
            })

            // The callback is built in every case, but only owner mode attaches it to the
            // RecyclerView.
            if (isOwnerMode) {
                val itemTouchHelper = ItemTouchHelper(callback)
                itemTouchHelper.attachToRecyclerView(recycler)
            }
        }

        /**
         * Counts the fixed header rows ahead of the loader and data: 0 for non-owners, 1 (create)
         * for an owner in add mode, 2 (actions and create) for an owner browsing.
         */
        fun getDataOffset(): Int {
            return if (!isOwnerMode) {
                0
            } else {
                if (isInAddMode) {
                    1
                } else {
                    2
                }
            }
        }

        /**
         * The adapter begins in the loading state, so the first layout shows the loader row at the
         * data offset.
         */
        init {
            isLoadingData = true
            notifyDataSetChanged()
        }

        /**
         * viewType values are the ints handed to RecyclerView, so each must be unique.
         */
        enum class PlaylistCellType(var viewType: Int) {
            LOADER(0),
            ACTIONS(1),
            CREATE(2),
            PLAYLIST(3);

            companion object {
                /**
                 * Linear search over the four entries; an unknown int falls back to LOADER, so
                 * onCreateViewHolder always returns a holder.
                 */
                fun fromViewType(viewType: Int): PlaylistCellType {
                    for (type in values()) {
                        if (type.viewType == viewType) {
                            return type
                        }
                    }

                    return LOADER
                }
            }
        }

        /**
         * The loader test comes first, so it wins at the offset position. For a non-owner the
         * offset is 0, so position 0 is the loader while loading. Every position past the headers
         * and loader is PLAYLIST.
         */
        override fun getItemViewType(position: Int): Int {
            return if (isLoadingData && position == getDataOffset()) {
                PlaylistCellType.LOADER.viewType
            } else if (isOwnerMode && !isInAddMode && position == 0) {
                PlaylistCellType.ACTIONS.viewType
            } else if (isOwnerMode && !isInAddMode && position == 1) {
                PlaylistCellType.CREATE.viewType
            } else if (isOwnerMode && isInAddMode && position == 0) {
                PlaylistCellType.CREATE.viewType
            } else {
                PlaylistCellType.PLAYLIST.viewType
            }
        }

        /**
         * Example: 3 playlists, still loading, owner browsing gives 3 + 1 + 2 = 6 rows.
         */
        override fun getItemCount(): Int {
            return data.size + (if (isLoadingData) 1 else 0) + getDataOffset()
        }

        /**
         * Only playlist rows carry data; header and loader holders have nothing to bind.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is PlaylistViewHolder) {
                viewHolder.bind(data[position - (if (isLoadingData) 1 else 0) - getDataOffset()])
            }
        }

        /**
         * Add mode inflates the minified layouts for the playlist and create rows; loader and
         * actions have one layout each.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (PlaylistCellType.fromViewType(viewType)) {
                PlaylistCellType.PLAYLIST -> {
                    if (isInAddMode) {
                        val view = LayoutInflater.from(parent.context)
                                .inflate(R.layout.fragment_user_profile_playlists_item_playlist_minified, parent, false)
                        PlaylistViewHolder(view)
                    } else {
                        val view = LayoutInflater.from(parent.context)
                                .inflate(R.layout.fragment_user_profile_playlists_item_playlist, parent, false)
                        PlaylistViewHolder(view)
                    }
                }

                PlaylistCellType.LOADER -> {
                    val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.list_item_general_loader, parent, false)
                    PlaylistLoaderViewHolder(view)
                }

                PlaylistCellType.ACTIONS -> {
                    val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.fragment_user_profile_playlist_item_actions, parent, false)
                    PlaylistActionsViewHolder(view)
                }

                PlaylistCellType.CREATE -> {
                    if (isInAddMode) {
                        val view = LayoutInflater.from(parent.context)
                                .inflate(R.layout.fragment_user_profile_playlists_item_create_playlist_minified, parent, false)
                        PlaylistCreateViewHolder(view)
                    } else {
                        val view = LayoutInflater.from(parent.context)
                                .inflate(R.layout.fragment_user_profile_playlists_item_create_playlist, parent, false)
                        PlaylistCreateViewHolder(view)
                    }
                }
            }
        }

        inner class PlaylistLoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

        inner class PlaylistActionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Exposes the outer adapter to the external click listener class, which receives only
             * this holder.
             */
            internal val adapter: UserPlaylistsAdapter = this@UserPlaylistsAdapter
            private val actionShuffleAll: TextView

            init {
                actionShuffleAll = view.findViewById(R.id.actionShuffleAll)

                // The shuffle tap is handled by a separate listener class that receives this
                // holder.
                actionShuffleAll.setOnClickListener(UserProfilePlaylistsSubFragmentUserPlaylistsAdapterPlaylistActionsViewHolderClosure(this))

                actionShuffleAll.visibility = if (isInAddMode) View.GONE else View.VISIBLE
            }
        }

        /**
         * findViewById returns null when a layout lacks an id, so the share button, privacy label
         * and sync overlay are nullable and used through safe calls, letting one holder bind both
         * playlist layouts.
         */
        inner class PlaylistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal val adapter: UserPlaylistsAdapter = this@UserPlaylistsAdapter
            private val coverImage: ImageView
            private val playlistMeta: TextView
            private val playlistTitle: TextView
            private val shareButton: ImageView?
            private val privacyModeText: TextView?
            private val playlistSyncOverlay: View?

            init {
                coverImage = view.findViewById(R.id.coverImage)
                playlistTitle = view.findViewById(R.id.playlistTitle)
                playlistMeta = view.findViewById(R.id.playlistMeta)
                shareButton = view.findViewById(R.id.shareButton)
                privacyModeText = view.findViewById(R.id.privacyModeText)
                playlistSyncOverlay = view.findViewById(R.id.playlistSyncOverlay)

                // Row taps and share taps go to two separate listener classes, each given this
                // holder.
                itemView.setOnClickListener(UserProfilePlaylistsSubFragmentUserPlaylistsAdapterPlaylistViewHolderClosure(this))

                shareButton?.setOnClickListener(UserProfilePlaylistsSubFragmentUserPlaylistsAdapterPlaylistViewHolderClosure2(this))
            }

            fun bind(item: PlaylistMeta) {
                // The overlay stays visible while the playlist syncs; the fragment keeps polling
                // the view model while any item is syncing.
                playlistSyncOverlay?.visibility = if (item.isSyncing) View.VISIBLE else View.GONE

                privacyModeText?.apply {
                    // The privacy label shows only on the current user's own playlists; a social
                    // playlist shows the social label instead of its privacy mode.
                    visibility = if (item.ownerId == AppManager.instance.currentUserId) View.VISIBLE else View.GONE
                    text = if (item.isSocial()) {
                        context.getString(R.string.playlist_social)
                    } else {
                        val privacyMode = PrivacyMode.fromType(item.privacyMode)
                        privacyMode.getTypeName(context)
                    }
                }

                // The radius is 10dp converted and truncated to pixels; for example, density 2.75
                // gives 27.5, stored as 27.
                val imageOptions = RequestOptions()
                        .transform(CenterCrop(), RoundedCorners((10 * displayMetrics.density).toInt()))

                // Only the first cover is loaded. A null or empty list loads the placeholder
                // drawable itself. The browse branch without covers leaves Glide's default disk
                // cache strategy in place; the other three branches turn disk caching off.
                if (item.trackCovers?.isNotEmpty() == true) {
                    if (isInAddMode) {
                        GlideApp.with(context).load(item.trackCovers!![0]).placeholder(R.drawable.placeholder_small)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                                .apply(imageOptions).into(coverImage)
                    } else {
                        GlideApp.with(context).load(item.trackCovers!![0]).placeholder(R.drawable.placeholder_small)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                                .apply(imageOptions).into(coverImage)
                    }
                } else {
                    if (isInAddMode) {
                        GlideApp.with(context).load(R.drawable.placeholder_small).placeholder(R.drawable.placeholder_small)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                                .apply(imageOptions).into(coverImage)
                    } else {
                        GlideApp.with(context).load(R.drawable.placeholder_small).placeholder(R.drawable.placeholder_small)
                                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                                .apply(imageOptions).into(coverImage)
                    }
                }

                playlistTitle.text = item.title

                // Another user's playlist with a known owner shows that owner's name; if the
                // current user is among its editors, the social label is added in parentheses. Own
                // playlists, and any playlist whose owner is null, use the format that ends with
                // the total duration.
                if (item.owner != null && item.ownerId != AppManager.instance.currentUserId) {
                    // A null current user id is replaced by an empty string for the editor lookup.
                    if (item.editorIds?.contains(AppManager.instance.currentUserId ?: "") == true) {
                        // The counts are converted with toInt because getQuantityString takes an
                        // Int quantity to pick the plural form.
                        playlistMeta.text = String.format(context.getString(R.string.feed_playlist_meta_other), "${item.owner?.username ?: ""} (${context.getString(R.string.playlist_social)})", item.countTracks, context.resources.getQuantityString(R.plurals.song, item.countTracks.toInt()), item.countFollowers, context.resources.getQuantityString(R.plurals.follower, item.countFollowers.toInt()))
                    } else {
                        playlistMeta.text = String.format(context.getString(R.string.feed_playlist_meta_other), item.owner?.username ?: "", item.countTracks, context.resources.getQuantityString(R.plurals.song, item.countTracks.toInt()), item.countFollowers, context.resources.getQuantityString(R.plurals.follower, item.countFollowers.toInt()))
                    }
                } else {
                    playlistMeta.text = String.format(context.getString(R.string.feed_playlist_meta), item.countTracks, context.resources.getQuantityString(R.plurals.song, item.countTracks.toInt()), item.countFollowers, context.resources.getQuantityString(R.plurals.follower, item.countFollowers.toInt()), item.duration.toTimeString())
                }
            }
        }

        inner class PlaylistCreateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal val adapter: UserPlaylistsAdapter = this@UserPlaylistsAdapter
            init {
                // The whole create row is tappable; the tap goes to a listener class that receives
                // this holder.
                itemView.setOnClickListener(UserProfilePlaylistsSubFragmentUserPlaylistsAdapterPlaylistCreateViewHolderClosure(this))
            }
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list
         * are not seen. It also clears the loading flag and redraws every row, since the row count
         * changes.
         */
        fun setData(data: List<PlaylistMeta>) {
            this.data.clear()
            this.data.addAll(data)
            isLoadingData = false
            notifyDataSetChanged()
        }

        /**
         * Adding or removing the loader row shifts every later position, so the whole list is
         * redrawn.
         */
        fun setIsLoading(isLoading: Boolean) {
            isLoadingData = isLoading
            notifyDataSetChanged()
        }

        /**
         * Swipe setup waits until a RecyclerView exists, because the ItemTouchHelper needs one to
         * attach to.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            if (!isInAddMode) {
                initializeSwipe(recyclerView)
            }
        }

        fun getDelegate(): UserPlaylistAdapterDelegate? {
            return delegate
        }

        fun setDelegate(delegate: UserPlaylistAdapterDelegate?) {
            this.delegate = delegate
        }
    }

    private fun initializeListeners() {
        // Shows any playlists the view model already holds right away. Note that setData also
        // hides the loader until isLoadingPlaylists reports again.
        playlistsAdapter.setData(viewModel.playlists.value ?: listOf())
        // Observed with the fragment as owner, not viewLifecycleOwner; LiveData still delivers the
        // latest value once the fragment becomes active.
        viewModel.playlists.observe(this, Observer {
            playlistsAdapter.setData(it)

            // Every emission that has at least one syncing playlist starts another poll, and the
            // poll stops being called once no item is syncing.
            if (it.filter { p -> p.isSyncing }.isNotEmpty()) {
                viewModel.pollForSyncedPlaylists()
            }
        })

        viewModel.isLoadingPlaylists.observe(this, Observer {
            playlistsAdapter.setIsLoading(it)
        })
    }

    /**
     * Input popup for the new playlist name; the create button goes to CreatePlaylistHandler,
     * which holds this fragment. context!! throws if the fragment is detached.
     */
    internal fun showCreatePlaylistPopup() {
        PopupDialog.PopupDialogBuilder()
                .setPopupType(PopupDialog.PopupDialogBuilder.BasePopupDialogType.POPUP_TYPE_QUESTION_POSITIVE)
                .setCustomButtonLayout(PopupDialog.PopupDialogBuilder.PopupDialogButtonLayout.POPUP_BUTTON_LAYOUT_DOUBLE)
                .setBodyType(PopupDialog.PopupDialogBuilder.PopupDialogBodyType.POPUP_INPUT_BODY)
                .setTitle(getString(R.string.popup_title_playlist_create))
                .setInputHint(getString(R.string.playlist_name_hint))
                .setBody("")
                .setCancelable(true)
                .setDismissButton(getString(R.string.cancel), null)
                .setActionButton(getString(R.string.create), CreatePlaylistHandler(this))
                .build(context!!)
                .show()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile_playlists, container, false)
    }

    /**
     * Disposal is tied to the fragment's destruction, not to the destruction of its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposableSubscription.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needs an attached fragment; the !! throws otherwise.
        loadingProgressDialog = LoaderDialog(this.context!!)

        // Shared with the adapter delegate
        val isInAddMode = AtomicReference<Boolean?>(false)
        // Stays true unless the user-id branch finds a different user.
        var isOwnerMode = true

        arguments?.run {
            // In add mode and in the default branch, the view model is scoped to the activity, so
            // other fragments of the same activity share that instance and its state. The user-id
            // branch scopes it to this fragment.
            if (containsKey(keyIsAddToPlaylistMode) && getBoolean(keyIsAddToPlaylistMode, false)) {
                viewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context!!, this@UserProfilePlaylistsSubFragment)).get(UserPlaylistsViewModel::class.java)
                // The view model's flag is set here, and the local reference that is passed to the
                // adapter and delegate is set below.
                viewModel.isInAddMode.value = true

                isInAddMode.set(true)
                // requireView works here because onViewCreated runs after the view is set. Add
                // mode removes the list padding.
                requireView().findViewById<RecyclerView>(R.id.playlistsRecycler).setPadding(0, 0, 0, 0)

                // Reverses the JSON conversion done in the add-mode createInstance; a missing
                // string leaves trackToAdd unchanged.
                arguments?.getString(keyTrackToAdd)?.run {
                    viewModel.trackToAdd.value = RESTManager.instance.generateGsonDeserializers().fromJson(this, Track::class.java)
                }
            } else if (containsKey(keyUserId)) {
                viewModel = ViewModelProviders.of(this@UserProfilePlaylistsSubFragment, ContextLifecycleViewModelFactory(context!!, this@UserProfilePlaylistsSubFragment)).get(UserPlaylistsViewModel::class.java)
                // A missing id string falls back to the current user, which also makes isOwnerMode
                // true.
                val userId = getString(keyUserId) ?: AppManager.instance.currentUserId
                viewModel.setPlaylistUser(userId)
                isOwnerMode = userId == AppManager.instance.currentUserId
            } else {
                viewModel = ViewModelProviders.of(activity!!, ContextLifecycleViewModelFactory(context!!, this@UserProfilePlaylistsSubFragment)).get(UserPlaylistsViewModel::class.java)
            }
        }

        // Setup recyclerview
        playlistsAdapter = UserPlaylistsAdapter(this.context!!, viewLifecycleOwner, isInAddMode.get() == true, isOwnerMode)
        // The delegate gets the fragment and the same AtomicReference, so it sees the add-mode
        // value chosen above.
        playlistsAdapter.setDelegate(UserProfilePlaylistsSubFragmentOnViewCreatedClosure2(this, isInAddMode))
        requireView().findViewById<RecyclerView>(R.id.playlistsRecycler).layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.playlistsRecycler).adapter = playlistsAdapter

        // Must run after the adapter is assigned, because initializeListeners calls
        // playlistsAdapter straight away.
        initializeListeners()
    }
}
