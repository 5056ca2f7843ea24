/*
 * Displays a playlist's tracks in a RecyclerView, with one optional header row before them: a
 * loader while data is pending, then an add-track row for owned or editable playlists. Every
 * adapter position is turned into an index in data by subtracting dataOffset, so getItemCount,
 * getItemViewType, the view holders and the touch callbacks must all agree on that offset.
 * Swipe-to-delete and drag-to-reorder are attached through ItemTouchHelper when the adapter is
 * attached, and setEditable and setEditing switch them on and off later. Deletions, reordering,
 * add clicks and add-to-playlist clicks are handed to the delegate, and tapping a row plays the
 * track.
 */
package co.lanvabex.sequences.profile.user

import androidx.core.content.ContextCompat
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleRecyclerAdapter
import co.lanvabex.global.views.recyclerview_drag.DragControllerCallback
import co.lanvabex.global.views.recyclerview_swipe.SwipeControllerCallback
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * isOwned is read whenever the header and row layouts are chosen, so changing it only takes effect
 * for rows created or counted afterwards.
 */
class UserPlaylistTracksAdapter(var isOwned: Boolean = true, private val context: Context, private val lifecycleOwner: LifecycleOwner): LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {
    /**
     * Receives every user action; when it is null, deletes, reorders and add clicks do nothing
     * beyond the local row move.
     */
    var delegate: PlaylistTracksAdapterDelegate? = null

    /**
     * Set only by setData with a non-null playlist; click handlers and touch callbacks read it, so
     * they fail if used before that.
     */
    private lateinit var playlist: Playlist
    /**
     * Tracks in display order; index i is shown at adapter position i + dataOffset.
     */
    internal val data = mutableListOf<PlaylistTrack>()

    private var isEditing = false
    private var isEditable = false

    private lateinit var dragCallback: DragControllerCallback
    private lateinit var swipeCallback: SwipeControllerCallback
    private var displayMetrics = context.resources.displayMetrics
    private var isLoadingData = false

    interface PlaylistTracksAdapterDelegate {
        fun playlistTrackOrderChanged(playlist: Playlist, tracks: List<PlaylistTrack>)
        fun playlistTrackDeleted(playlist: Playlist, track: PlaylistTrack)
        fun playlistTrackAddClicked(playlist: Playlist)
        fun playlistAddToPlaylistClicked(playlist: Playlist, track: Track)
    }

    /**
     * Starts in the loading state, so the first layout shows only the loader row until setData is
     * called.
     */
    init {
        isLoadingData = true

        notifyDataSetChanged()
    }

    // Number of rows (loader or add-track) shown before the tracks
    internal val dataOffset: Int
        get() {
            // Loading takes priority: while loading the offset is 1 for the loader even if the
            // playlist is owned, and after loading it is 1 only for an owned or editable playlist,
            // otherwise 0.
            var offset = 0

            if (isLoadingData) {
                offset += 1
            } else if (isOwned || isEditable) {
                offset += 1
            }

            return offset
        }

    private fun initializeDrag(recycler: RecyclerView) {
        dragCallback = DragControllerCallback(context)
        dragCallback.enabled = false
        dragCallback.delegate = object : DragControllerCallback.DragControllerDelegate {
            override fun swapItems(fromPosition: Int, toPosition: Int) {
                // Converts adapter positions to data indices; for example with an add-track row,
                // moving from position 1 to 3 becomes indices 0 to 2.
                var fromPositionCorrected = fromPosition - dataOffset
                var toPositionCorrected = toPosition - dataOffset

                // Moves the item one step at a time with adjacent swaps; set returns the old value
                // at i + 1, which is written back to i. Tracing 0 to 2: i = 0 swaps 0 and 1, i = 1
                // swaps 1 and 2, leaving the dragged track at index 2.
                if (fromPositionCorrected < toPositionCorrected) {
                    for (i in fromPositionCorrected until toPositionCorrected) {
                        var tmp = data[i]
                        data[i] = data.set(i+1, tmp)
                    }
                } else {
                    for (i in fromPositionCorrected downTo toPositionCorrected + 1) {
                        var tmp = data[i]
                        data[i] = data.set(i - 1, tmp)
                    }
                }

                // Uses the raw adapter positions, since RecyclerView counts the header row.
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun swapCommit(fromPosition: Int, toPosition: Int) {
                // Ignores the positions and renumbers every track's order from its current index,
                // changing the PlaylistTrack objects in place before handing the whole list to the
                // delegate.
                var tracks = data.mapIndexed { index, playlistTrack ->
                    playlistTrack.order = index
                    playlistTrack
                }.toList()

                delegate?.playlistTrackOrderChanged(playlist, tracks)
            }

            // Returning 0 keeps the header row fixed; 3 is ItemTouchHelper UP plus DOWN.
            override fun dragFlagsForPosition(position: Int): Int {
                if (position < dataOffset) {
                    return 0
                }

                // up or down
                return 3
            }
        }

        ItemTouchHelper(dragCallback).attachToRecyclerView(recycler)
    }

    /**
     * Only configures the callback; swipeCallback.isEnabled is not set here, so setEditable
     * decides whether swiping is enabled.
     */
    private fun initializeSwipe(recycler: RecyclerView) {
        swipeCallback = SwipeControllerCallback(recycler)
        // swipe left
        swipeCallback.swipeFlags = 4
        swipeCallback.rightButtonColor = ContextCompat.getColor(context, R.color.colorPrimary)
        swipeCallback.rightButtonTextColor = Color.WHITE
        swipeCallback.buttonCornerRadius = 0.0f
        swipeCallback.buttonHeight = -1.0f
        swipeCallback.buttonPadding = 0.0f
        swipeCallback.rightButtonText = context.getString(R.string.delete)
        swipeCallback.buttonCustomFont = Typeface.createFromAsset(context.assets, "fonts/helveticaneue_condensed_bold.otf")
        swipeCallback.swipeDelegate = object  : SwipeControllerCallback.SwipeControllerDelegate {
            override fun leftButtonTextForItem(position: Int): String? {
                return null
            }

            override fun rightButtonTextForItem(position: Int): String? {
                return context.getString(R.string.delete)
            }

            override fun onLeftButtonClicked(position: Int) {}
            // Only reports the track; the row stays in data until the delegate's response leads to
            // a new setData call.
            override fun onRightButtonClicked(position: Int) { delegate?.playlistTrackDeleted(playlist, data[position - dataOffset]) }

            override fun swipeFlagsForPosition(position: Int): Int {
                // The header row cannot be swiped; 4 is the ItemTouchHelper LEFT flag.
                if (position < dataOffset) {
                    return 0
                }

                // swipe left
                return 4
            }
        }

        ItemTouchHelper(swipeCallback).attachToRecyclerView(recycler)
    }

    enum class PlaylistTrackCellType(var viewType: Int) {
        LOADER(0),
        TRACK(1),
        ADD_TRACK(2);


        companion object {
            /**
             * An unknown view type falls back to LOADER rather than throwing.
             */
            fun fromViewType(viewType: Int): PlaylistTrackCellType {
                val type = values().firstOrNull { it.viewType == viewType }

                return type ?: LOADER
            }
        }
    }

    override fun getItemCount(): Int {
        var count = data.size

        count += dataOffset

        return count
    }

    /**
     * Mirrors dataOffset: position 0 is the loader while loading, otherwise the add-track row when
     * the playlist is owned or editable, and every other position is a track.
     */
    override fun getItemViewType(position: Int): Int {
        if (isLoadingData && position == 0) {
            return PlaylistTrackCellType.LOADER.viewType
        }

        if (!isLoadingData && position == 0 && (isOwned || isEditable)) {
            return PlaylistTrackCellType.ADD_TRACK.viewType
        }

        return PlaylistTrackCellType.TRACK.viewType
    }

    /**
     * The swipe and drag callbacks are lateinit and set up only here, so setEditable and
     * setEditing must not be called before the adapter is attached to a RecyclerView.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        initializeSwipe(recyclerView)
        initializeDrag(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlaylistTrackViewHolder) {
            // Only track rows need binding; the loader and add-track rows have fixed content.
            holder.bind(data[position - dataOffset])
        } else if (holder is PlaylistTrackAddViewHolder) {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemType = PlaylistTrackCellType.fromViewType(viewType)

        return when (itemType) {
            PlaylistTrackCellType.LOADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_general_loader, parent, false)
                PlaylistTrackLoaderViewHolder(view)
            }
            PlaylistTrackCellType.ADD_TRACK -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_user_profile_playlist_item_add_track, parent, false)
                PlaylistTrackAddViewHolder(view)
            }
            else -> {
                // Owned or editable playlists use a different row layout from other people's
                // playlists, but the same holder binds both, which is why some views below are
                // nullable.
                if (isOwned || isEditable) {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_user_profile_playlist_item_track, parent, false)
                    PlaylistTrackViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_user_profile_playlist_other_item_track, parent, false)
                    PlaylistTrackViewHolder(view)
                }
            }
        }
    }

    inner class PlaylistTrackViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val trackCover: ImageView = view.findViewById(R.id.trackCover)
        private val trackName: TextView = view.findViewById(R.id.trackName)
        private val trackArtistName: TextView = view.findViewById(R.id.trackArtistName)
        /**
         * Nullable because one of the two row layouts may not contain this view; dragIndicator has
         * no such allowance, so both layouts must contain it.
         */
        private val trackDuration: TextView? = view.findViewById(R.id.trackDuration)

        private val dragIndicator: ImageView = view.findViewById(R.id.dragIndicator)

        private val addToPlaylistButton: ImageView? = view.findViewById(R.id.addToPlaylistButton)

        init {
            // adapterPosition minus dataOffset gives the data index; for example, in an owned
            // playlist a tap on position 3 plays data[2].
            itemView.setOnClickListener {
                MusicPlayerManager.instance.playTrack(playlist, data[adapterPosition - dataOffset])
            }

            addToPlaylistButton?.setOnClickListener {
                var track = data[adapterPosition - dataOffset].track

                // A PlaylistTrack without a track is ignored rather than passed on.
                track?.let {
                    delegate?.playlistAddToPlaylistClicked(playlist, it)
                }
            }
        }

        fun bind(item: PlaylistTrack) {
            // Follows the editing flag on every bind, which is why setEditing refreshes the whole
            // list.
            dragIndicator.visibility = if (isEditing) View.VISIBLE else View.GONE

            // If the item has no track, the recycled views keep whatever the previous row showed.
            item.track?.let {
                trackName.text = it.name
                trackArtistName.text = it.artistName

                val duration = it.averageDuration
                // A duration of zero or less clears the text instead of showing a time.
                trackDuration?.let { it.text = if (duration > 0) duration.toTimeString() else "" }

                // The corner radius is 10 dp converted to pixels, so 20 px on a screen with
                // density 2.0; the image is cropped before the corners are rounded.
                val requestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners((10 * displayMetrics.density).toInt()))

                // Disk caching is turned off for artwork, so the image is fetched again whenever
                // it is not in memory.
                GlideApp.with(context).load(it.artworkUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.placeholder_small)
                        .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                        .apply(requestOptions)
                        .into(trackCover)
            }
        }
    }

    inner class PlaylistTrackAddViewHolder(view: View): RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                delegate?.playlistTrackAddClicked(playlist)
            }
        }
    }

    inner class PlaylistTrackLoaderViewHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * A null playlist keeps the current playlist and tracks but still leaves the loading state, so
     * the header switches from the loader to the add-track row or disappears.
     */
    fun setData(newPlaylist: Playlist?) {
        newPlaylist?.let {
            playlist = it

            data.clear()

            // sortedTracks supplies the initial order; drag commits renumber order from these
            // indices.
            data.addAll(it.sortedTracks)
        }

        isLoadingData = false

        notifyDataSetChanged()
    }

    fun setEditable(editable: Boolean) {
        isEditable = editable

        // Swiping is allowed only while editable; turning editing off below also disables
        // dragging.
        swipeCallback.isEnabled = isEditable

        if (!isEditable) {
            setEditing(false)
        }
    }

    fun setEditing(editing: Boolean) {
        // Requests to start editing are ignored unless the playlist is editable, while turning
        // editing off always goes through.
        if (editing && !isEditable) {
            return
        }

        isEditing = editing

        dragCallback.enabled = isEditing

        notifyDataSetChanged()
    }
}
