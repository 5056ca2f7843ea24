/*
 * Shows a list of playlists in a RecyclerView, with an optional loading row on top, and lets the
 * user toggle a selection on each playlist. While isLoadingData is true, the adapter reports one
 * extra item at position 0, drawn by the loader view holder, and every playlist moves down by one
 * position. setData replaces the list, clears the loading flag and redraws every row. Selections
 * are kept as data indexes in selectedIndexes, toggled by item clicks and turned back into
 * playlists by getSelectedPlaylists.
 */
package co.lanvabex.sequences.music_providers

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
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleRecyclerAdapter
import co.lanvabex.models.Playlist

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlin.math.max

class MusicProviderPlaylistsAdapter(private val context: Context, private val lifecycleOwner: LifecycleOwner): LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {

    var delegate: MusicProviderPlaylistsDelegate? = null

    interface MusicProviderPlaylistsDelegate {

    }

    enum class PlaylistCellType(var viewType: Int) {
        LOADER(0 ),
        PLAYLIST(1);

        companion object {
            /**
             * Finds the cell type whose viewType matches; any unknown number falls back to LOADER,
             * so onCreateViewHolder would inflate a loader row for it.
             */
            fun fromViewType(viewType: Int): PlaylistCellType {
                return values().filter {
                    it.viewType == viewType
                }.firstOrNull() ?: LOADER
            }
        }
    }

    /**
     * Owned by the adapter; setData copies the caller's items into it rather than keeping the
     * caller's list.
     */
    private val data: MutableList<Playlist> = mutableListOf()

    val displayMetrics = context.resources.displayMetrics

    init {
        notifyDataSetChanged()
    }

    /**
     * Starts true and stays true until the first setData call; while true, the loader row holds
     * position 0.
     */
    internal var isLoadingData = true

    override fun getItemCount(): Int {
        // For example, 3 playlists while loading gives 4 rows: the loader plus 3 playlists.
        return data.size + if (isLoadingData) 1 else 0
    }

    /**
     * Only position 0 is the loader, and only while loading; every other position is a playlist.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            (isLoadingData && position == 0) -> PlaylistCellType.LOADER.viewType
            else -> PlaylistCellType.PLAYLIST.viewType
        }
    }

    /**
     * Holds indexes into data, not adapter positions, in the order they were selected; the click
     * handler removes an index before it could be added twice.
     */
    val selectedIndexes = mutableListOf<Int>()

    fun getSelectedPlaylists(): List<Playlist> {
        // Results follow selection order; setData drops indexes past the end of the list before
        // this can read them.
        return selectedIndexes.map { index -> data[index] }
    }

    inner class PlaylistViewHolder(view: View): RecyclerView.ViewHolder(view) {

        private val coverImage: ImageView = view.findViewById(R.id.coverImage)
        private val playlistTitle: TextView = view.findViewById(R.id.playlistTitle)
        private val playlistMeta: TextView = view.findViewById(R.id.playlistMeta)
        val selectionCheckbox: View = view.findViewById(R.id.selectionCheckbox)

        init {
            itemView.setOnClickListener {
                // The loader row shifts playlist positions by one
                val index = max(0, layoutPosition - if (isLoadingData) 1 else 0)
                // A second click on the same row removes its index and clears the checkbox state,
                // so each click flips the selection.
                if (selectedIndexes.contains(index)) {
                    selectionCheckbox.isSelected = false
                    selectedIndexes.remove(index)
                } else {
                    selectionCheckbox.isSelected = true
                    selectedIndexes.add(index)
                }
            }
        }

        fun bind(item: Playlist) {

            // Corner radius is 10 dp converted to pixels, e.g. a density of 3.0 gives 30 px.
            val requestOptions = com.bumptech.glide.request.RequestOptions()
                .transform(
                    CenterCrop(),
                    RoundedCorners((10 * displayMetrics.density).toInt())
                )

            val trackCovers = item.trackCovers
            // Playlists without track covers show the small placeholder; otherwise only the first
            // cover loads, skipping the disk cache.
            if (trackCovers.isNullOrEmpty()) {
                GlideApp
                    .with(context)
                    .load(R.drawable.placeholder_small)
                    .placeholder(R.drawable.placeholder_small)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .into(coverImage)
            } else {
                GlideApp
                    .with(context)
                    .load(trackCovers[0])
                    .placeholder(R.drawable.placeholder_small)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .apply(requestOptions)
                    .into(coverImage)
            }

            playlistTitle.text = item.title

            // The string template gets the track count and the plural form of "song" chosen for
            // that count.
            playlistMeta.text = context.getString(R.string.playlist_meta_tracks)
                .format(
                    item.countTracks,
                    context.resources.getQuantityString(R.plurals.song, item.countTracks.toInt())
                )

            // Sets the checked state again whenever a recycled holder is bound to a new row.
            selectionCheckbox.isSelected = (selectedIndexes.contains(layoutPosition))

        }

    }

    inner class PlaylistLoaderViewHolder(view: View): RecyclerView.ViewHolder(view)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i1: Int) {
        if (holder is PlaylistViewHolder) {
            // Subtracts the loader row, so adapter position 1 while loading binds data[0].
            holder.bind(data[i1 - (if (isLoadingData) 1 else 0)])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val cellType = PlaylistCellType.fromViewType(viewType)

        when (cellType) {
            PlaylistCellType.LOADER -> {
                return PlaylistLoaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_general_loader, parent, false))
            }
            else -> {
                return PlaylistViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_music_provider_playlist_item, parent, false))
            }

        }

    }

    /**
     * Replaces every playlist, ends the loading state so the loader row disappears, then redraws
     * all rows.
     */
    fun setData(data: List<Playlist>) {
        this.data.clear()
        this.data.addAll(data)

        // Drop selections that no longer point at a playlist
        selectedIndexes.removeAll { it >= this.data.size }

        // Clearing the flag before the notify call makes the refreshed item count and view types
        // leave out the loader row.
        isLoadingData = false
        notifyDataSetChanged()
    }

}
