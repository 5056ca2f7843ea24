/*
 * Shows the map tags around the user as a RecyclerView list, with an optional loader row on top
 * while the view model reports that tags in the radius are loading. Tags come in through setData,
 * and the observed loading flag adds or removes the loader row, which shifts every track row down
 * by one. Tapping a row plays that track alone when there is one tag; otherwise it builds a
 * generated playlist of all tags and starts at the tapped one. The add-to-playlist button is
 * passed on to the delegate, and Glide loads each cover.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleRecyclerAdapter
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.MapTag
import co.lanvabex.models.Playlist
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.view_models.FeedAroundMeViewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import java.util.UUID

class FeedAroundMeItemViewAdapter(
    val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: FeedAroundMeViewModel
) : LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {

    /**
     * Tags in display order; a tag's adapter position is its index here plus one while the loader
     * row is shown.
     */
    val data = mutableListOf<MapTag>()
    /**
     * When true, one extra row sits at position 0 and every tag row is offset by one.
     */
    private var isLoadingData: Boolean = false

    private val displayMetrics = context.resources.displayMetrics

    /**
     * Receives add-to-playlist taps; while null, those taps do nothing.
     */
    var delegate: FeedAroundMeTrackDelegate? = null

    interface FeedAroundMeTrackDelegate {
        fun showAddToPlaylistDialog(track: Track)
    }
    init {
        // Every change of the flag redraws the whole list, because showing or hiding the loader
        // row moves every other position.
        viewModel.isLoadingTagsInRadius.observe(lifecycleOwner, Observer {
            this.isLoadingData = it
            this.notifyDataSetChanged()
        })
    }

    enum class AroundMeTagsCellType(var viewType: Int) {
        LOADER(0),
        TRACK(1);

        companion object {
            fun fromViewType(viewType: Int): AroundMeTagsCellType {
                // Any view type without a matching entry is treated as a track row.
                return values().firstOrNull { it.viewType == viewType } ?: TRACK
            }
        }
    }

    /**
     * For example, 3 tags while loading give 4 rows: the loader plus 3 tracks.
     */
    override fun getItemCount(): Int = this.data.size + if (isLoadingData) 1 else 0

    override fun getItemViewType(position: Int): Int {
        return when {
            isLoadingData && position == 0 -> AroundMeTagsCellType.LOADER.viewType
            else -> AroundMeTagsCellType.TRACK.viewType

        }
    }

    override fun onBindViewHolder (viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is MapTagViewHolder) {
            // The loader offset is removed again, so while loading position 1 binds data[0].
            viewHolder.bind(this.data[position - if (isLoadingData) 1 else 0])
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (AroundMeTagsCellType.fromViewType(viewType)) {
            AroundMeTagsCellType.LOADER -> {
                val itemView = LayoutInflater.from(p0.context).inflate(R.layout.list_item_general_loader, p0, false)
                return MapLoaderViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(p0.context).inflate(R.layout.fragment_feed_item_around_me_item_track, p0, false)
                MapTagViewHolder(
                    itemView
                )
            }
        }
    }

    inner class MapTagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val trackCover: ImageView = view.findViewById(R.id.trackCover)
        private val trackName: TextView = view.findViewById(R.id.trackName)
        private val trackArtistName: TextView = view.findViewById(R.id.trackArtistName)
        private val trackDuration: TextView = view.findViewById(R.id.trackDuration)
        private val addToPlaylistButton: ImageView = view.findViewById(R.id.addToPlaylistButton)

        // Position in data, skipping the loader row while it is shown
        private val dataPosition: Int
            get() = adapterPosition - if (isLoadingData) 1 else 0

        init {
            itemView.setOnClickListener {
                // With exactly one tag its track is played directly with no playlist; if that tag
                // has no track, nothing plays.
                if (this@FeedAroundMeItemViewAdapter.data.size == 1) {
                    this@FeedAroundMeItemViewAdapter.data.firstOrNull()?.track?.let {
                        MusicPlayerManager.instance.playTrack(it)
                    }
                } else {
                    // Play all tags around as one generated playlist, starting at the tapped track
                    val playlistId: String = UUID.randomUUID().toString()
                    val playlistTitle: String =
                        this@FeedAroundMeItemViewAdapter.context.getString(R.string.feed_around_me_playlist_name)
                    // The playlist gets a fresh random id on every tap, so each tap builds a new
                    // playlist.
                    val playlist = Playlist(playlistId, playlistTitle)
                    val mutablePlaylistTracks = ArrayList<PlaylistTrack>(this@FeedAroundMeItemViewAdapter.data.size)
                    // Each tag becomes a playlist track whose order is its index in data, and tags
                    // with a null track are included too.
                    this@FeedAroundMeItemViewAdapter.data.forEachIndexed { index, mapTag ->
                        mutablePlaylistTracks.add(
                            PlaylistTrack(
                                playlistId = playlist.id,
                                trackId = mapTag.trackId,
                                order = index,
                                track = mapTag.track
                            )
                        )
                    }
                    playlist.playlistTracks = mutablePlaylistTracks.toMutableList()
                    // playlistTracks was just assigned, so the let block runs and supplies the
                    // start track.
                    MusicPlayerManager.instance.playTrack(
                        playlist, playlist.playlistTracks?.let {
                            // The start track is picked by the tapped row's index in data; with
                            // the loader shown, adapter position 2 gives index 1.
                            playlist.sortedTracks[dataPosition]
                        }
                    )
                }
            }
            addToPlaylistButton.setOnClickListener {
                // dataPosition is read when the button is tapped, not when the row was bound, so
                // it matches the row's current place.
                this@FeedAroundMeItemViewAdapter.data[dataPosition].track?.let { track ->
                    this@FeedAroundMeItemViewAdapter.delegate?.showAddToPlaylistDialog(track)
                }
            }
        }

        fun bind(item: MapTag) {
            // Views are set only when the tag has a track; if it has none, they are left as they
            // are.
            item.track?.let {
                trackName.text = it.name
                trackArtistName.text = it.artistName
                // A zero or negative duration shows empty text instead of a time.
                trackDuration.text = if (it.averageDuration > 0L) it.averageDuration.toTimeString() else ""

                // The corner radius is 10 dp in pixels: at density 3.0 it is 30 px, and the cast
                // drops any fraction.
                val options = RequestOptions()
                    .transform(CenterCrop(),
                        RoundedCorners((10 * displayMetrics.density).toInt()))

                // DATA disk caching keeps the downloaded source data, and the small placeholder
                // shows until the cover arrives.
                GlideApp.with(context)
                    .load(it.artworkUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.placeholder_small)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .apply(options)
                    .into(trackCover)
            }
        }
    }

    /**
     * Holds the loader layout only; onBindViewHolder binds nothing for it.
     */
    inner class MapLoaderViewHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * Copies the given tags into the adapter's own list, replacing the old ones, then redraws all
     * rows.
     */
    fun setData(data: List<MapTag>) {
        this.data.clear()
        this.data.addAll(data)
        this.notifyDataSetChanged()
    }

}
