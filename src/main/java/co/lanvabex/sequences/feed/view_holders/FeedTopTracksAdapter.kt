/*
 * Fills the horizontal track list inside a top-tracks feed card. Each row shows the track name,
 * the artist, and a rounded cover loaded through Glide. Tapping a row builds a temporary playlist
 * from the whole data list through viewModel.playlistViewModel. Playback then starts through the
 * MusicPlayerManager singleton at the tapped row's index in that playlist's sortedTracks. This
 * relies on sortedTracks keeping the same order as data.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.music.MusicPlayerManager
import co.lanvabex.models.PlaylistTrack
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.FeedViewModel

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

class FeedTopTracksAdapter(private val context: Context, private val viewModel: FeedViewModel, var data: List<Track>) : RecyclerView.Adapter<FeedTopTracksAdapter.TopTrackViewHolder>() {
    /**
     * Read once per adapter. Its density turns 10 dp into pixels for the corner radius. For
     * example, density 2.75 gives 27.5, which toInt truncates to 27 px.
     */
    private val displayMetrics: DisplayMetrics = context.resources.displayMetrics

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: TopTrackViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopTrackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.feed_item_top_tracks_item, parent, false)
        return TopTrackViewHolder(view)
    }

    inner class TopTrackViewHolder(view: View) : RecyclerView.ViewHolder(view){
        private val trackCover: ImageView = view.findViewById(R.id.trackCover)
        private val trackName: TextView = view.findViewById(R.id.trackName)
        private val trackArtist: TextView = view.findViewById(R.id.trackArtistName)


        init {
            // Set once per holder in init rather than in bind. Because adapterPosition is read at
            // tap time, a recycled holder plays the track it currently shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A new playlist is generated on every tap, named by the string resource and
                    // built from the full list, not only the tapped track.
                    val trackPlaylist = viewModel.playlistViewModel.generateTempPlaylist(
                            context.getString(R.string.feed_top_tracks_playlist_name), data
                    )

                    // The element is cast to PlaylistTrack. If sortedTracks holds any other type
                    // at that index, a ClassCastException is thrown.
                    MusicPlayerManager.instance.playTrack(trackPlaylist, trackPlaylist.sortedTracks[adapterPosition] as PlaylistTrack)
                }
            })
        }

        fun bind(item: Track) {
            trackName.text = item.name
            // The artist line is written only when it differs from the track name. When the two
            // match, the TextView is not touched in this bind.
            if (item.artistName != item.name) {
                trackArtist.text = item.artistName
            }

            // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped square
            // rather than on the source image.
            val requestOptions = RequestOptions()
                    .transform(CenterCrop(), RoundedCorners((10 * displayMetrics.density).toInt()))

            // With DiskCacheStrategy.NONE the artwork is neither read from nor written to Glide's
            // disk cache. The placeholder shows until the load finishes, then the image crossfades
            // in using the shared builder.
            GlideApp.with(context)
                    .load(item.artworkUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.placeholder_small)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .apply(requestOptions)
                    .into(trackCover)
        }
    }
}
