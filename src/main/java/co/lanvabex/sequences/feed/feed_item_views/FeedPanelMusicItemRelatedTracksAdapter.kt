/*
 * Lists a playlist's tracks in sortedTracks order, with a loader row at the top while loading. The
 * adapter starts in the loading state, and setData ends that state even when it is given null. A
 * null therefore leaves the earlier rows, which start out empty, with no loader. Tapping a row
 * asks MusicPlayerManager to play that track within the stored playlist. The add button passes the
 * row's track to the delegate.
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

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
class FeedPanelMusicItemRelatedTracksAdapter(private val context: Context, private val lifecycleOwner: LifecycleOwner)
    : LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {
    /**
     * Used to turn the 10 dp corner radius into pixels: at density 3.0 the radius is 30 px.
     */
    private val displayMetrics = context.resources.displayMetrics

    /**
     * A non-null playlist replaces every row and becomes the playlist used for playback; null
     * keeps the old rows.
     */
    fun setData(data: Playlist?) {
        data?.let {
            playlist = it
            this.data.clear()
            this.data.addAll(it.sortedTracks)
        }
        // Reset unconditionally, so a failed or empty load still hides the loader.
        isLoadingData = false
        notifyDataSetChanged()
    }

    var delegate: MusicItemRelatedDelegate? = null

    inner class RelatedTrackLoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class RelatedTrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val trackCover: ImageView = view.findViewById(R.id.trackCover)
        private val trackName: TextView = view.findViewById(R.id.trackName)
        private val trackArtistName: TextView = view.findViewById(R.id.trackArtistName)
        private val trackDuration: TextView = view.findViewById(R.id.trackDuration)
        private val addToPlaylistButton: ImageView = view.findViewById(R.id.addToPlaylistButton)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // adapterPosition is used with no loader offset. That works because data only
                    // gets rows through setData, which also turns loading off, so track rows never
                    // sit behind a loader.
                    MusicPlayerManager.instance.playTrack(playlist, data[adapterPosition])
                }
            })
            addToPlaylistButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Rows whose track is null do nothing when the button is tapped.
                    data[adapterPosition].track?.let { track ->
                        delegate?.showAddToPlaylistDialog(track)
                    }
                }
            })
        }

        fun bind(item: PlaylistTrack) {
            item.track?.let { track ->
                trackName.text = track.name
                trackArtistName.text = track.artistName

                // A duration of zero or less shows an empty label instead of a formatted time.
                track.averageDuration.let {
                    trackDuration.text = if (it > 0L) it.toTimeString() else ""
                }

                // Loads the artwork without the disk cache and shows a placeholder until it
                // arrives. The image is center-cropped before the corners are rounded.
                GlideApp.with(context)
                        .load(track.artworkUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.placeholder_small)
                        .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                        .apply(com.bumptech.glide.request.RequestOptions()
                                .transform(CenterCrop(), RoundedCorners((10 * displayMetrics.density).toInt()))
                        ).into(trackCover)
            }
        }
    }

    /**
     * Assigned only by setData with a non-null playlist; row clicks read it.
     */
    private lateinit var playlist: Playlist

    private val data: MutableList<PlaylistTrack> = ArrayList()

    /**
     * True from construction until the first setData call.
     */
    private var isLoadingData = true

    override fun getItemCount(): Int {
        // While loading with no rows the count is 1 (the loader alone). After setData with 5
        // tracks it is 5.
        return data.size + if (isLoadingData) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is a loader, and only while loading; every other position is a track.
        return if (isLoadingData && position == 0) {
            RelatedTrackCellType.LOADER.viewType
        } else RelatedTrackCellType.TRACK.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RelatedTrackViewHolder) {
            // Subtracts one while loading to skip the loader row, so position 1 maps to data[0].
            holder.bind(data[position - if (isLoadingData) 1 else 0])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the loader's builds a track row.
        return when (RelatedTrackCellType.fromViewType(viewType)) {
            RelatedTrackCellType.LOADER -> {
                RelatedTrackLoaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_general_loader, parent, false))
            }
            else -> RelatedTrackViewHolder(LayoutInflater.from(parent.context)
                    .inflate(
                            R.layout.fragment_feed_item_panel_music_option_related_tracks_item_track,
                            parent,
                            false
                    )
            )
        }
    }

    enum class RelatedTrackCellType(var viewType: Int) {
        LOADER(0), TRACK(1);

        companion object {
            fun fromViewType(viewType: Int): RelatedTrackCellType {
                // An unknown view type falls back to TRACK instead of failing.
                return values().find { it.viewType == viewType } ?: TRACK
            }
        }
    }

    interface MusicItemRelatedDelegate {
        fun showAddToPlaylistDialog(track: Track)
    }

    init {
        // Puts the adapter in the loading state, so the first display shows only the loader row.
        isLoadingData = true
        notifyDataSetChanged()
    }
}
