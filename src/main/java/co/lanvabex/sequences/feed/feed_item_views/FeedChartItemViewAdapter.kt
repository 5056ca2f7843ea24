/*
 * RecyclerView adapter that lists a playlist's sorted tracks, showing one loader row at the top
 * until setData is called. Row kinds map through ChartTrackCellType, and positions shift by one
 * while the loader row is shown. Tapping a track row plays it through MusicPlayerManager, and the
 * add button passes the row's track to the delegate.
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

class FeedChartItemViewAdapter(private val context: Context, private val lifecycleOwner: LifecycleOwner): LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {
    /**
     * Backs the track rows; it stays empty until setData fills it.
     */
    private val data = mutableListOf<PlaylistTrack>()
    private val displayMetrics = context.resources.displayMetrics

    var delegate: ChartTrackItemDelegate? = null
    /**
     * Starts true so the first layout shows only the loader row; only setData clears it, and
     * nothing sets it back.
     */
    private var isLoadingData = true

    enum class ChartTrackCellType(var viewType: Int) {
        LOADER(0),
        TRACK(1);

        companion object {
            /**
             * Any unknown view type falls back to TRACK rather than failing.
             */
            fun fromViewType(viewType: Int): ChartTrackCellType {
                return values().firstOrNull { it.viewType == viewType } ?: TRACK
            }
        }
    }

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Example: while loading with no tracks this gives 1, and after setData with 5 tracks it
        // gives 5.
        return data.count() + if(isLoadingData) 1 else 0
    }

    override fun getItemViewType(position: Int): Int
            = if (isLoadingData && position == 0) ChartTrackCellType.LOADER.viewType else ChartTrackCellType.TRACK.viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With the loader showing, adapter position 1 reads data[0]; loader holders match no
        // branch and bind nothing.
        val offset = if (isLoadingData) 1 else 0
        when (holder) {
            is PlaylistTrackViewHolder -> {
                holder.bind(data[position - offset])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(ChartTrackCellType.fromViewType(viewType)) {
            ChartTrackCellType.LOADER -> {
                val loaderView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_general_loader, parent, false)
                PlaylistTrackLoaderViewHolder(loaderView)
            }
            else -> {
                val trackView = LayoutInflater.from(parent.context).inflate(R.layout.fragment_feed_item_chart_item_track, parent, false)
                PlaylistTrackViewHolder(trackView)
            }
        }
    }

    /**
     * Set only when setData gets a non-null playlist, and it must be set before any track row is
     * tapped.
     */
    internal lateinit var playlist: Playlist

    fun setData(data: Playlist?) {
        // A null playlist keeps the current tracks but still ends loading, so the list may show no
        // rows at all.
        data?.let {
            playlist = it
            this.data.clear()
            this.data.addAll(it.sortedTracks)
        }

        isLoadingData = false

        notifyDataSetChanged()
    }

    inner class PlaylistTrackViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val trackCover: ImageView = view.findViewById(R.id.trackCover)
        private val trackName: TextView = view.findViewById(R.id.trackName)
        private val trackArtistName: TextView = view.findViewById(R.id.trackArtistName)
        private val trackDuration: TextView = view.findViewById(R.id.trackDuration)

        private val addToPlaylistButton: ImageView = view.findViewById(R.id.addToPlaylistButton)

        init {
            itemView.setOnClickListener {
                // adapterPosition is used without the loader offset; this holds because data is
                // only filled once loading has ended, so track rows never sit behind a loader.
                MusicPlayerManager.instance.playTrack(playlist, data[adapterPosition])
            }

            addToPlaylistButton.setOnClickListener {
                // Rows whose item has no track ignore the tap.
                val track = data[adapterPosition].track ?: return@setOnClickListener
                delegate?.showAddToPlaylistDialog(track)
            }
        }

        fun bind(item: PlaylistTrack) {
            // When the item has no track, none of the views are touched.
            item.track?.let {
                trackName.text =it.name
                trackArtistName.text =it.artistName
                // A duration of zero or less shows as empty text.
                trackDuration.text = if (it.averageDuration > 0) it.averageDuration.toTimeString() else ""

                val requestOptions = RequestOptions()
                    .transform(CenterCrop(), RoundedCorners((10 * displayMetrics.density).toInt()))

                // Artwork skips the disk cache and shows the small placeholder until the crossfade
                // to the loaded image.
                GlideApp.with(context)
                    .load(it.artworkUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.placeholder_small)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .apply(requestOptions)
                    .into(trackCover)
            }
        }
    }

    inner class PlaylistTrackLoaderViewHolder(view: View): RecyclerView.ViewHolder(view) {}

    /**
     * Implemented by the host, which opens the dialog for the chosen track.
     */
    interface ChartTrackItemDelegate {
        fun showAddToPlaylistDialog(track: Track)
    }
}
