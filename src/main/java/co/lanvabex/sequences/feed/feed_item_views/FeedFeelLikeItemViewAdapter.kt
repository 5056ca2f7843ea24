/*
 * Shows a playlist's tracks as RecyclerView rows, with a loader row at the top until the first
 * setData call. The shared flag isLoadingData shapes the row count, the view types and the mapping
 * from row position to list index. setData fills the data list from the playlist's sortedTracks,
 * turns loading off and redraws everything. A tap on a row asks MusicPlayerManager to play that
 * track within the stored playlist. A tap on the add button passes the track to the delegate.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.content.Context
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
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class FeedFeelLikeItemViewAdapter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) : LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {

    /**
     * Maps each row kind to the Int view type that RecyclerView passes back to onCreateViewHolder.
     */
    enum class PlaylistTrackCellType(var viewType: Int) {

        LOADER(0),
        TRACK(1);

        companion object {

            /**
             * Searches the constants one by one, so an unknown number such as 5 falls back to
             * TRACK.
             */
            fun fromViewType(viewType: Int): PlaylistTrackCellType {

                for (playlistTrackCellType in PlaylistTrackCellType.values()) {

                    if (playlistTrackCellType.viewType == viewType) return playlistTrackCellType
                }

                return PlaylistTrackCellType.TRACK
            }
        }
    }

    private val displayMetrics = context.resources.displayMetrics

    /**
     * Set only when setData gets a non-null playlist, and read by the row click handler.
     */
    lateinit var playlist: Playlist
    val data = mutableListOf<PlaylistTrack>()
    /**
     * Starts true so a loader row shows before any data arrives.
     */
    private var isLoadingData = true
    var delegate: FeelLikeTrackItemDelegate? = null

    init { notifyDataSetChanged() }

    /**
     * While loading, one extra row is added: 3 tracks give 4 rows, with position 0 as the loader
     * and positions 1 to 3 mapping to tracks 0 to 2.
     */
    override fun getItemCount(): Int { return if (isLoadingData) data.size + 1 else data.size }

    override fun getItemViewType(position: Int): Int {
        return if (isLoadingData && position == 0) PlaylistTrackCellType.LOADER.viewType else PlaylistTrackCellType.TRACK.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is PlaylistTrackViewHolder) {

            // While loading, the first row is taken by the loader
            val positionToUse = if (isLoadingData) position - 1 else position
            holder.bind(data[positionToUse])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val type = PlaylistTrackCellType.fromViewType(viewType)

        when (type) {

            PlaylistTrackCellType.LOADER -> {

                val loaderItemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_general_loader, parent, false)
                return PlaylistTrackLoaderViewHolder(loaderItemView)
            }

            else -> {

                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_feed_item_feel_like_item_track, parent, false)
                return PlaylistTrackViewHolder(view)
            }
        }
    }

    /**
     * Replaces the whole list with the playlist's sortedTracks. A null playlist keeps the old list
     * and playlist but still ends loading.
     */
    fun setData(data: Playlist?) {

        if (data != null) {

            playlist = data
            this.data.clear()
            this.data.addAll(data.sortedTracks)
        }

        // Removing the loader row changes every position, so the full notifyDataSetChanged below
        // is used.
        isLoadingData = false
        notifyDataSetChanged()
    }

    inner class PlaylistTrackLoaderViewHolder(view: View): RecyclerView.ViewHolder(view)

    inner class PlaylistTrackViewHolder(view: View): RecyclerView.ViewHolder(view) {

        private val trackCover: ImageView = view.findViewById(R.id.trackCover)
        private val trackName: TextView = view.findViewById(R.id.trackName)
        private val trackArtistName: TextView = view.findViewById(R.id.trackArtistName)
        private val trackDuration: TextView = view.findViewById(R.id.trackDuration)
        private val addToPlaylistButton: ImageView = view.findViewById(R.id.addToPlaylistButton)

        init {

            itemView.setOnClickListener {

                // Plays the tapped row's track in the context of the stored playlist, indexing
                // data by the holder's adapter position.
                MusicPlayerManager.instance.playTrack(playlist = playlist, playlistTrack = data[adapterPosition])
            }

            addToPlaylistButton.setOnClickListener {

                // Nothing happens when the item has no track or no delegate is set.
                data[adapterPosition].track?.let { track -> delegate?.showAddToPlaylistDialog(track) }
            }
        }

        fun bind(item: PlaylistTrack) {

            // A row whose track is null is left unchanged, so a recycled view keeps its earlier
            // content.
            item.track?.let { track ->

                trackName.text = track.name
                trackArtistName.text = track.artistName

                val averageDuration = track.averageDuration
                // A duration of zero or less shows empty text.
                trackDuration.text = if (averageDuration > 0L) averageDuration.toTimeString() else ""

                // Turns a 10 dp corner radius into pixels, so a density of 2.0 gives 20 px.
                val roundedCornerRadiusInPxValue = (10 * displayMetrics.density).toInt()
                val roundedImagesRequestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners(roundedCornerRadiusInPxValue))

                // Skips Glide's disk cache and shows the small placeholder until the cropped,
                // rounded artwork fades in.
                GlideApp.with(context).load(track.artworkUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.placeholder_small)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .apply(roundedImagesRequestOptions)
                    .into(trackCover)
            }
        }
    }

    /**
     * Implemented by the screen that owns the list, which shows the add-to-playlist dialog for the
     * chosen track.
     */
    interface FeelLikeTrackItemDelegate {

        fun showAddToPlaylistDialog(track: Track)
    }
}
