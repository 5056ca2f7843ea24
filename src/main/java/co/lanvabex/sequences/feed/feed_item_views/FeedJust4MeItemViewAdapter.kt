/*
 * Shows a playlist's tracks in a RecyclerView, with a single loading row in front of them until
 * setData is called. While isLoadingData is true, getItemCount and getItemViewType keep position 0
 * for the loader, and onBindViewHolder takes that offset away when reading data. setData copies
 * the playlist's sortedTracks, clears the loading flag and redraws the whole list. Tapping a track
 * row plays that track through MusicPlayerManager, and the add-to-playlist button passes the
 * tapped track to the delegate.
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
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FeedJust4MeItemViewAdapter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) : LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {
    interface Just4MeTrackItemDelegate {
        fun showAddToPlaylistDialog(track: Track)
    }

    enum class PlaylistTrackCellType(var viewType: Int) {
        LOADER(0),
        TRACK(1);

        companion object {
            fun fromViewType(viewType: Int): PlaylistTrackCellType {
                // An unknown view type falls back to TRACK, so onCreateViewHolder always gets a
                // matching case.
                return values().firstOrNull { it.viewType == viewType } ?: TRACK
            }
        }
    }

    /**
     * When no delegate is set, add-to-playlist taps do nothing.
     */
    var delegate:Just4MeTrackItemDelegate? = null
    /**
     * Only setData assigns this, and only when it gets a non-null playlist; row taps read it, so
     * it must be set before any track row is tapped.
     */
    lateinit var playlist: Playlist
    private val displayMetrics = context.resources.displayMetrics
    val data: MutableList<PlaylistTrack> = mutableListOf()
    /**
     * Starts true so the list shows only the loader row until data arrives.
     */
    private var isLoadingData = true

    init {
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (isLoadingData) {
            // Example: with three tracks still loading, the count is four: the loader at 0 and the
            // tracks at 1 to 3.
            data.count() + 1
        } else {
            data.count()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            isLoadingData && position == 0 -> {
                PlaylistTrackCellType.LOADER.viewType
            }

            else -> PlaylistTrackCellType.TRACK.viewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PlaylistTrackViewHolder -> {
                // Moves the position back by one while the loader takes row 0, so position 1 binds
                // data[0].
                holder.bind(data[position - (if (isLoadingData) 1 else 0)])
            }

            else -> {}
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        when (PlaylistTrackCellType.fromViewType(viewType)) {
            PlaylistTrackCellType.LOADER -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_general_loader,
                    parent,
                    false
                )
                return PlaylistTrackLoaderViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_feed_item_just4me_item_track,
                    parent,
                    false
                )
                return PlaylistTrackViewHolder(view)
            }
        }
    }

    /**
     * A null playlist keeps the previous tracks and playlist but still ends loading, so whatever
     * list was there shows without the loader.
     */
    fun setData(data: Playlist?) {
        data?.let {
            playlist = it
            this.data.clear()
            this.data.addAll(it.sortedTracks)
        }

        isLoadingData = false
        notifyDataSetChanged()
    }

    inner class PlaylistTrackLoaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    inner class PlaylistTrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val trackCover = view.findViewById<ImageView>(R.id.trackCover)
        private val trackName = view.findViewById<TextView>(R.id.trackName)
        private val trackArtistName = view.findViewById<TextView>(R.id.trackArtistName)
        private val trackDuration = view.findViewById<TextView>(R.id.trackDuration)
        private val addToPlaylistButton = view.findViewById<ImageView>(R.id.addToPlaylistButton)

        init {
            itemView.setOnClickListener {
                // Finds the tapped entry in data by adapterPosition and hands it to the shared
                // player together with the whole playlist.
                MusicPlayerManager.instance.playTrack(playlist, data[adapterPosition])
            }

            addToPlaylistButton.setOnClickListener {
                // Entries without a track ignore the tap.
                data[adapterPosition].track?.let {
                    delegate?.showAddToPlaylistDialog(it)
                }
            }
        }

        fun bind(item: PlaylistTrack) {
            // Entries with no track leave the row's views as they are.
            item.track?.let {
                trackName.text = it.name
                trackArtistName.text = it.artistName

                val totalDuration = it.averageDuration
                // A duration of zero or less shows empty text instead of a time.
                trackDuration.text = when {
                    totalDuration > 0 -> {
                        totalDuration.toTimeString()
                    }
                    else -> ""
                }

                // The corner radius is 10 dp turned into pixels: at a density of 2.0 that gives 20
                // px.
                val requestOptions = RequestOptions().transform(
                    CenterCrop(),
                    RoundedCorners((10 * displayMetrics.density).toInt())
                )

                // Loads the artwork without disk caching and shows the placeholder meanwhile. It
                // crossfades the image in on arrival, with crop and rounding applied.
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
}
