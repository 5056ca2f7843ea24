/*
 * Feeds the feed's top-tracks list: a single loader row sits at position 0 until setData ends
 * loading, after which each row shows one track. Tapping a row builds a temporary playlist from
 * the whole track list through the view model and hands it with the tapped track to
 * MusicPlayerManager. The add button passes its row's track to the delegate. Cover art goes
 * through Glide with density-scaled rounded corners.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleRecyclerAdapter
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.FeedViewModel

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
class FeedTopTracksItemViewAdapter(
    internal val context: Context,
    internal val viewModel: FeedViewModel,
    private val lifecycleOwner: LifecycleOwner
) : LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {

    enum class TopTrackCellType(var viewType: Int) {
        LOADER(0),
        TRACK(1);

        companion object {
            fun fromViewType(viewType: Int): TopTrackCellType {
                // Any view type that matches no constant falls back to TRACK, so
                // onCreateViewHolder always inflates some layout.
                return values().firstOrNull { value -> value.viewType == viewType } ?: TRACK
            }
        }
    }

    /**
     * Optional; while null, the add-to-playlist button does nothing.
     */
    var delegate: FeedTopTrackItemDelegate? = null

    internal val data = mutableListOf<Track>()
    private val displayMetrics: DisplayMetrics = context.resources.displayMetrics
    /**
     * Starts true so the list shows only the loader row until setData runs.
     */
    private var isLoadingData = true

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Adds one row for the loader while loading, e.g. 3 tracks while loading gives 4 rows and
        // 3 after setData.
        return data.size + (if (isLoadingData) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be the loader, and only while loading.
        if (isLoadingData && position == 0) {
            return TopTrackCellType.LOADER.viewType
        } else {
            return TopTrackCellType.TRACK.viewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlaylistTrackViewHolder) {
            // Shifts the index past the loader row while it occupies position 0, e.g. position 1
            // binds data[0]; once loading ends the position is the index.
            holder.bind(data[position - (if (isLoadingData) 1 else 0)])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (TopTrackCellType.fromViewType(viewType)) {
            TopTrackCellType.LOADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_general_loader, parent, false)
                PlaylistTrackLoaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_feed_item_top_tracks_item_track, parent, false)
                PlaylistTrackViewHolder(view)
            }
        }
    }

    /**
     * A null list keeps the current tracks but still ends loading and refreshes; an empty list
     * clears every track row.
     */
    fun setData(data: List<Track>?) {
        data?.let {
            this.data.clear()
            this.data.addAll(it)
        }
        isLoadingData = false
        notifyDataSetChanged()
    }

    /*****************
     * View holders *
     ***************/

    inner class PlaylistTrackLoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class PlaylistTrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val trackCover: ImageView = view.findViewById(R.id.trackCover)
        private val trackName: TextView = view.findViewById(R.id.trackName)
        private val trackArtistName: TextView = view.findViewById(R.id.trackArtistName)
        private val trackDuration: TextView = view.findViewById(R.id.trackDuration)
        private val addToPlaylistButton: ImageView = view.findViewById(R.id.addToPlaylistButton)

        init {
            itemView.setOnClickListener {
                // The playlist is built from the full data list on each tap, and the tapped row's
                // adapter position picks the track from its sortedTracks.
                viewModel.playlistViewModel.generateTempPlaylist(
                    context.getString(R.string.feed_top_tracks_playlist_name),
                    data
                ).let { playlist ->
                    MusicPlayerManager.instance.playTrack(playlist, playlist.sortedTracks[adapterPosition])
                }
            }

            addToPlaylistButton.setOnClickListener {
                // Uses adapterPosition straight as the data index, with no shift for a loader row.
                delegate?.showAddToPlaylistDialog(data[adapterPosition])
            }
        }

        fun bind(item: Track) {
            trackName.text = item.name
            trackArtistName.text = item.artistName

            val averageDuration = item.averageDuration
            // A zero or negative average duration leaves the label empty instead of showing a
            // time.
            trackDuration.text = if (averageDuration > 0L) averageDuration.toTimeString() else ""

            // Corner radius is 10 dp turned into pixels, e.g. density 3.0 gives 30 px. Center-crop
            // runs before the rounding, and disk caching is turned off for these covers.
            val requestOptions = com.bumptech.glide.request.RequestOptions().transform(CenterCrop(), RoundedCorners((displayMetrics.density * 10).toInt()))
            GlideApp.with(context).load(item.artworkUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.placeholder_small).transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder)).apply(requestOptions).into(trackCover)
        }
    }

    /**
     * Implemented by whoever shows the add-to-playlist dialog; it receives the row's track.
     */
    interface FeedTopTrackItemDelegate {

        fun showAddToPlaylistDialog(track: Track)
    }

}
