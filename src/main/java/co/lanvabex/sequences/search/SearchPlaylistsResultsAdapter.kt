/*
 * Shows playlist search results in a RecyclerView. Each row has a grayscale rounded cover, the
 * title, track and follower counts, and an optional owner avatar, name and badge. setPlaylistData
 * replaces the whole list and redraws every row. onCreateViewHolder inflates a row, and
 * onBindViewHolder passes the item at that position to the holder's bind, which loads images
 * through Glide using the adapter's context. A tap on a row looks up the current item by adapter
 * position and forwards it to the delegate, if one is set.
 */
package co.lanvabex.sequences.search

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.models.PlaylistMeta
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

class SearchPlaylistsResultsAdapter(
    private val context: Context,
    var delegate: PlaylistResultActionDelegate? = null
): RecyclerView.Adapter<SearchPlaylistsResultsAdapter.PlaylistResultViewHolder>() {
    /**
     * Replaced wholesale by setPlaylistData; it starts empty, so getItemCount returns 0 until data
     * arrives.
     */
    private var playlistResults: List<PlaylistMeta> = mutableListOf()
    /**
     * Read once at construction and used to convert the 10 dp corner radius into pixels.
     */
    private val displayMetrics = context.resources.displayMetrics

    interface PlaylistResultActionDelegate {
        fun onPlaylistClicked(playlist: PlaylistMeta)
    }

    override fun getItemCount(): Int = playlistResults.size

    override fun onBindViewHolder(
        holder: PlaylistResultViewHolder,
        position: Int
    ) {
        holder.bind(playlistResults[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PlaylistResultViewHolder {
        return PlaylistResultViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.fragment_search_item_playlist_results_item, parent,false)
        )
    }

    fun setPlaylistData(results: List<PlaylistMeta>) {
        playlistResults = results
        // Every row is rebound, because no diff between the old and new lists is computed.
        notifyDataSetChanged()
    }

    inner class PlaylistResultViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val coverImage = view.findViewById<ImageView>(R.id.coverImage)
        private val userAvatar = view.findViewById<ImageView>(R.id.userAvatar)
        private val userBadge = view.findViewById<ImageView>(R.id.userBadge)

        private val username = view.findViewById<TextView>(R.id.username)
        private val playlistTitle = view.findViewById<TextView>(R.id.playlistTitle)
        private val playlistMeta = view.findViewById<TextView>(R.id.playlistMeta)

        /**
         * Set once per holder rather than on each bind, so the grayscale filter stays on recycled
         * cover views.
         */
        init {
            val matrix = ColorMatrix()
            // A saturation of 0 renders cover images in grayscale.
            matrix.setSaturation(0f)
            coverImage.colorFilter = ColorMatrixColorFilter(matrix)

            view.setOnClickListener {
                // getOrNull guards against NO_POSITION (-1) or a stale position after the list has
                // shrunk; clicks are dropped when no delegate is set.
                playlistResults.getOrNull(adapterPosition)?.let { delegate?.onPlaylistClicked(it) }
            }
        }

        fun bind(item: PlaylistMeta) {
            // For example, at density 2.75, 10 * 2.75 = 27.5, which is truncated to 27 px.
            val transformation = RequestOptions().transform(CenterCrop(),
                RoundedCorners((10 * displayMetrics.density).toInt())
            )
            // A null or empty cover list loads the large placeholder itself; otherwise only the
            // first cover is shown.
            if (item.trackCovers.isNullOrEmpty()) GlideApp
                .with(context)
                .load(R.drawable.placeholder_large)
                .placeholder(R.drawable.placeholder_large)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .apply(transformation)
                .into(coverImage)
            else GlideApp
                .with(context)
                .load(item.trackCovers!![0])
                .placeholder(R.drawable.placeholder_large)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .apply(transformation)
                .into(coverImage)

            playlistTitle.text = item.title
            // Each count is passed next to a plural string chosen from the same count converted to
            // Int.
            playlistMeta.text = String.format(
                context.getString(R.string.feed_playlist_meta_songs_fans),
                item.countTracks,
                context.resources.getQuantityString(R.plurals.song, item.countTracks.toInt()),
                item.countFollowers,
                context.resources.getQuantityString(R.plurals.follower, item.countFollowers.toInt())
            )

            // All three owner views are reset on every bind, so a recycled row does not keep a
            // previous row's visibility.
            userAvatar.visibility = if (item.owner == null) View.GONE else View.VISIBLE
            username.visibility = if (item.owner == null) View.GONE else View.VISIBLE
            userBadge.visibility = if (item.owner == null) View.GONE else View.VISIBLE

            item.owner?.let {
                GlideApp.with(context)
                    .load(it.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop()
                    .into(userAvatar)

                // Official takes precedence over top user; when neither applies, the badge is
                // hidden, overriding the VISIBLE set above.
                when {
                    it.isOfficial -> userBadge.setImageResource(R.drawable.user_badge_official_small)
                    it.isTopUser -> userBadge.setImageResource(R.drawable.user_badge_top_small)
                    else -> userBadge.visibility = View.GONE
                }
                // A null username clears the text, so a recycled row shows no stale name.
                username.text = it.username ?: ""
            }
        }
    }
}
