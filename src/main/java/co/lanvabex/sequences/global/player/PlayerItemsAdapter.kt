/*
 * Feeds a RecyclerView with a player's queue of playlist tracks, optionally preceded by one row of
 * live-session listeners shown in a nested horizontal list. Whether that extra row exists is
 * cached in playingLive and recalculated only when a full data-change notification is observed, so
 * every track position is shifted by one while it is set. setItems stores the unshuffled list and
 * reapplies the current shuffle mode, which reorders tracks using the player state's shuffled
 * indexes matched against each track's order. Track rows observe the music player's now-playing
 * index and state through their own lifecycle, swapping the duration text for a playing indicator,
 * and pass clicks on other tracks to the delegate.
 */
package co.lanvabex.sequences.global.player

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleRecyclerAdapter
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleViewHolder
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.User
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestOptions

class PlayerItemsAdapter(private val context: Context, internal var delegate: PlayerItemSelectionDelegate? = null, internal var data: List<PlaylistTrack> = mutableListOf()) : LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {

    enum class PlayerItemCellType(var viewType: Int) {
        LIVE_USERS(0),
        TRACK(1);

        companion object {
            fun fromViewType(viewType: Int): PlayerItemCellType {
                // Any view type other than 0 falls back to TRACK, so an unknown value still
                // produces a track row.
                return enumValues<PlayerItemCellType>().firstOrNull { it.viewType == viewType } ?: TRACK
            }
        }
    }

    interface PlayerItemSelectionDelegate {
        fun userSelected(user: User)
        fun trackSelected(track: PlaylistTrack)
    }

    private val displayMetrics = context.resources.displayMetrics
    private var isShuffled = false
    /**
     * Unshuffled copy of the list, restored when shuffle is turned off; data holds the order
     * actually shown.
     */
    private var originalSortedData = data.toList()

    /**
     * For example, 5 tracks with a live row gives 6 rows, with the live row at position 0.
     */
    override fun getItemCount() = data.count() + if (isPlayingLive()) 1 else 0

    override fun getItemViewType(position: Int): Int =
            if (isPlayingLive() && position == 0) {
                PlayerItemCellType.LIVE_USERS.viewType
            } else {
                PlayerItemCellType.TRACK.viewType
            }

    /**
     * Reads the cached flag rather than the session, so row count and position offsets agree until
     * the next full notification.
     */
    fun isPlayingLive() = playingLive

    // The live row as of the last change handed to the list: the session's listeners change on the socket's threads
    private var playingLive = false

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Only onChanged updates the flag, so range-based notify calls leave it stale;
                // setItems and setShuffled both use notifyDataSetChanged. Until the first such
                // call the flag is false.
                playingLive = (LiveSessionSocketManager.instance.currentSession?.listenerCount ?: 0L) > 0L
            }
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PlayerLiveUsersViewHolder -> holder.bind()
            is PlayerTrackItemViewHolder -> holder.bind(data[position - if (isPlayingLive()) 1 else 0])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (PlayerItemCellType.fromViewType(viewType)) {
                PlayerItemCellType.LIVE_USERS -> {
                    val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.fragment_player_item_live_users, parent, false)
                    PlayerLiveUsersViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.fragment_player_item_track, parent, false)
                    PlayerTrackItemViewHolder(view)
                }
            }

    /**
     * Replaces both the shown and the original list, then forces shuffle to be reapplied so the
     * new list follows the current mode.
     */
    fun setItems(results: List<PlaylistTrack>) {
        data = results
        originalSortedData = results.toList()
        setShuffled(isShuffled, true)
        notifyDataSetChanged()
    }

    fun setShuffled(shuffled: Boolean, forceSet: Boolean = false) {
        // forceSet lets setItems reapply the mode even when it has not changed.
        if (shuffled != isShuffled || forceSet) {
            isShuffled = shuffled

            if (isShuffled) {
                // Each shuffled index is mapped to the track whose order equals it, and indexes
                // with no matching track are dropped. For example, indexes [2, 0, 1] over tracks
                // with orders 0, 1, 2 show orders 2, 0, 1. If the player state or its indexes are
                // null, data is left as it is.
                data = MusicPlayerManager.instance.currentPlayerState.value?.shuffledTrackIndexes?.mapNotNull { shuffledIndex ->
                    data.find { it.order == shuffledIndex }
                }?.toList() ?: data
            } else {
                data = originalSortedData.toList()
            }

            notifyDataSetChanged()
        }
    }

    inner class PlayerLiveUsersViewHolder(view: View) : LifecycleViewHolder(view) {
        private val liveUsersRecycler: RecyclerView = view.findViewById(R.id.liveUsersRecycler)
        /**
         * The delegate is passed in when the holder is created, so a later change to the adapter's
         * delegate does not reach existing holders.
         */
        private val liveUsersAdapter: PlayerLiveUsersAdapter = PlayerLiveUsersAdapter(context, delegate)

        init {
            liveUsersRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            liveUsersRecycler.adapter = liveUsersAdapter
        }

        fun bind() {
            // Only refreshes the nested list; this row takes no data from the outer list.
            liveUsersAdapter.notifyDataSetChanged()
        }
    }

    inner class PlayerTrackItemViewHolder(view: View) : LifecycleViewHolder(view) {
        private lateinit var playlistTrackItem: PlaylistTrack
        private val trackCover: ImageView = view.findViewById(R.id.trackCover)
        private val trackName: TextView = view.findViewById(R.id.trackName)
        private val trackArtistName: TextView = view.findViewById(R.id.trackArtistName)
        private val trackDuration: TextView = view.findViewById(R.id.trackDuration)
        private val nowPlayingIndicator: ImageView = view.findViewById(R.id.nowPlayingIndicator)

        init {
            itemView.setOnClickListener {
                // The live-row offset is subtracted to turn the row position into an index into
                // data.
                val clickedPlaylistTrackItem = data[adapterPosition - if (isPlayingLive()) 1 else 0]
                val nowPlayingIndex = MusicPlayerManager.instance.nowPlayingTrackIndex.value
                // Clicking the track whose order matches the now-playing index does nothing; any
                // click made while nothing is playing is forwarded.
                if (nowPlayingIndex == null || clickedPlaylistTrackItem.order != nowPlayingIndex) {
                    delegate?.trackSelected(data[adapterPosition - if (isPlayingLive()) 1 else 0])
                }
            }

            // Both observers are registered once per holder against its own lifecycle and keep
            // firing across rebinds, always checking the track that was bound most recently.
            MusicPlayerManager.instance.nowPlayingTrackIndex.observe(this) {
                refreshPlayingIndicator(it)
            }

            MusicPlayerManager.instance.currentPlayerState.observe(this) {
                refreshPlayingIndicator(MusicPlayerManager.instance.nowPlayingTrackIndex.value)
            }
        }

        internal fun refreshPlayingIndicator(playingIndex: Int?) {
            // A null index is treated as 0, so with nothing reported the track with order 0 is the
            // one checked.
            val indexToSet = playingIndex ?: 0
            val trackPlayerState = if (indexToSet == playlistTrackItem.order) MusicPlayerManager.instance.currentPlayerState.value else null
            val isPlaying = trackPlayerState?.playState?.isAny(
                    MusicPlayerManager.PlayState.PLAYING,
                    MusicPlayerManager.PlayState.BUFFERING,
                    MusicPlayerManager.PlayState.SEEKING) == true
            // The indicator shows only for the matching track while it is playing, buffering or
            // seeking; the indicator and the duration text are never visible together.
            nowPlayingIndicator.visibility = if (isPlaying) { View.VISIBLE } else { View.GONE }
            trackDuration.visibility = if (isPlaying) { View.GONE } else { View.VISIBLE }
        }

        fun bind(playlistTrack: PlaylistTrack) {
            playlistTrackItem = playlistTrack

            // Text, artwork and indicator are updated only when the playlist entry carries a
            // track.
            playlistTrack.track?.let { track ->
                val options = RequestOptions()
                        .transform(FitCenter(), RoundedCorners((10 * displayMetrics.density).toInt()))

                trackName.text = track.name
                trackArtistName.text = track.artistName
                // The duration text is left empty when there is no playable provider or it has no
                // duration.
                trackDuration.text = track.getPlayableProvider()?.duration?.toTimeString() ?: ""

                GlideApp.with(context)
                        .load(track.artworkUrl)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.placeholder_small)
                        .transition(withCrossFade(Utilities.glideCrossfadeBuilder))
                        .apply(options)
                        .into(trackCover)

                refreshPlayingIndicator(MusicPlayerManager.instance.nowPlayingTrackIndex.value)
            }
        }
    }
}
