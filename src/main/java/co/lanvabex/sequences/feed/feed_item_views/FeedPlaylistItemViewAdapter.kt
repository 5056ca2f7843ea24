/*
 * Backs a RecyclerView listing a playlist's tracks inside a feed item. Until setData is called,
 * the list shows a single loader row at position 0, and every track row sits one position later.
 * setData switches loading off, and after that item positions match indices in data. Tapping a row
 * plays that track within the playlist through MusicPlayerManager, and the add button hands the
 * track to the delegate. Glide loads each row's artwork with rounded corners.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

class FeedPlaylistItemViewAdapter(private val context: Context, private val lifecycleOwner: LifecycleOwner) :
    LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {
    interface FeedPlaylistItemDelegate {
        fun showAddToPlaylistDialog(track: Track)
    }

    /**
     * Maps each cell kind to the integer view type that RecyclerView passes back to
     * onCreateViewHolder.
     */
    enum class PlaylistTrackCellType(var viewType: kotlin.Int) {
        LOADER(0),
        TRACK(1);

        companion object {
            /**
             * Any unrecognised view type falls back to TRACK.
             */
            fun fromViewType(viewType: kotlin.Int): PlaylistTrackCellType {
                return PlaylistTrackCellType.values().firstOrNull {
                    it.viewType == viewType
                } ?: TRACK
            }
        }
    }

    /**
     * Set only by setData with a non-null playlist, so row taps before that reach an uninitialised
     * property.
     */
    internal lateinit var playlist: Playlist
    private val displayMetrics = context.resources.displayMetrics
    val data = mutableListOf<PlaylistTrack>()
    /**
     * Starts true, so a fresh adapter reports exactly one item, the loader row.
     */
    private var isLoadingData = true
    var delegate: FeedPlaylistItemDelegate? = null

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): kotlin.Int {
        // For example, 5 tracks while loading gives 6 items; after setData it gives 5.
        return data.size + if (isLoadingData) 1 else 0
    }

    override fun getItemViewType(position: kotlin.Int): kotlin.Int {
        return if (isLoadingData && position == 0) {
            PlaylistTrackCellType.LOADER.viewType
        } else {
            PlaylistTrackCellType.TRACK.viewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: kotlin.Int) {
        when (holder) {
            is PlaylistTrackViewHolder -> {
                // The loader offset is removed while loading, so position 3 binds data[2]; loader
                // holders need no binding.
                holder.bind(data[position - (if (isLoadingData) 1 else 0)])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: kotlin.Int): RecyclerView.ViewHolder {
        return when (PlaylistTrackCellType.fromViewType(viewType)) {
            PlaylistTrackCellType.LOADER -> PlaylistTrackLoaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_general_loader, parent, false))
            else -> PlaylistTrackViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_feed_item_playlist_item_track, parent, false))
        }
    }

    /**
     * A null playlist keeps the existing playlist and rows but still ends loading, so any call
     * removes the loader for good.
     */
    fun setData(data: Playlist?) {
        data?.let {
            this.playlist = data
            this.data.clear()
            this.data.addAll(data.sortedTracks)
        }

        isLoadingData = false
        notifyDataSetChanged()
    }

    inner class PlaylistTrackLoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class PlaylistTrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val trackCover = view.findViewById<ImageView>(R.id.trackCover)
        private val trackName = view.findViewById<TextView>(R.id.trackName)
        private val trackArtistName = view.findViewById<TextView>(R.id.trackArtistName)
        private val trackDuration = view.findViewById<TextView>(R.id.trackDuration)
        private val addToPlaylistButton = view.findViewById<ImageView>(R.id.addToPlaylistButton)

        init {
            itemView.setOnClickListener {
                // adapterPosition is used directly as the index into data, with no loader offset,
                // and the whole playlist is passed along with the tapped entry.
                MusicPlayerManager.instance.playTrack(playlist, data[adapterPosition])
            }

            addToPlaylistButton.setOnClickListener {
                // Entries without a track ignore the tap, and nothing happens when no delegate is
                // set.
                data[adapterPosition].track?.let { track ->
                    delegate?.showAddToPlaylistDialog(track)
                }
            }
        }

        fun bind(item: PlaylistTrack) {
            // A PlaylistTrack with no track leaves this row's views as they are.
            item.track?.let { track ->
                trackName.text = track.name
                trackArtistName.text = track.artistName

                val duration = track.averageDuration
                // A non-positive averageDuration shows an empty label instead of a time.
                trackDuration.text = if (duration > 0) duration.toTimeString() else ""

                // The 10 dp corner radius is converted to pixels, so at density 3.0 it becomes 30
                // px; CenterCrop runs first so the rounding applies to the cropped image.
                val requestOptions = RequestOptions()
                    // Apply rounded corners
                    .transform(CenterCrop(), RoundedCorners((10 * displayMetrics.density).toInt()))

                // The artwork is cached on disk, shows the small placeholder while loading and
                // crossfades in using the shared builder.
                GlideApp.with(context)
                    .load(track.artworkUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_small)
                    .transition(DrawableTransitionOptions.with(Utilities.glideCrossfadeBuilder))
                    .apply(requestOptions)
                    .into(trackCover)
            }
        }
    }
}
