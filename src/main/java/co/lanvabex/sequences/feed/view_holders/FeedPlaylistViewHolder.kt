/*
 * Binds a feed post that carries a playlist into one feed row, filling the poster's avatar and
 * badge, up to three track covers, the title and meta text, and the action button. `bind` runs
 * each time the holder is reused, so it sets each view's state for the new item. The exception is
 * an early return when there is no playlist, which leaves covers, texts and the button as the
 * previous item set them. `getTransitionSharedElements` gives the cover grid and data container
 * names built from the adapter position and adds them to the base class's shared-element map.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.models.FeedPost
import co.lanvabex.models.Playlist
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions

class FeedPlaylistViewHolder(
        view: View,
        context: Context,
        viewModel: FeedViewModel,
        delegate: FeedAdapter.FeedItemDelegate? = null) : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    /**
     * Slots are filled in order from `playlist.trackCovers`, with index i taking cover i.
     */
    private val coverImages = listOf(
            view.findViewById<ImageView>(R.id.coverImage1),
            view.findViewById<ImageView>(R.id.coverImage2),
            view.findViewById<ImageView>(R.id.coverImage3)
    )
    private val coverImageGrid = view.findViewById<ConstraintLayout>(R.id.coverGrid)
    private val avatarImage = view.findViewById<ImageView>(R.id.avatarImage)
    private val userBadge = view.findViewById<ImageView>(R.id.userBadge)
    private val playlistTitle = view.findViewById<TextView>(R.id.playlistTitle)
    private val playlistMeta = view.findViewById<TextView>(R.id.playlistMeta)
    private val dataContainer = view.findViewById<ConstraintLayout>(R.id.dataContainer)
    private val displayMetrics = context.resources.displayMetrics

    override fun bind(item: FeedPost) {
        super.bind(item)

        // `circleCrop` rounds the avatar, and the placeholder shows until the bitmap arrives.
        GlideApp.with(this.context).asBitmap()
                .load(item.user?.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(BitmapTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(this.avatarImage)

        // Official status wins over top-user status. Otherwise the badge is hidden, so a recycled
        // row never keeps a badge from an earlier post.
        if (item.user?.isOfficial == true) {
            this.userBadge.visibility = View.VISIBLE
            this.userBadge.setImageResource(R.drawable.user_badge_official_small)
        }
        else if (item.user?.isTopUser == true) {
            this.userBadge.visibility = View.VISIBLE
            this.userBadge.setImageResource(R.drawable.user_badge_top_small)
        }
        else {
            this.userBadge.visibility = View.GONE
        }

        // A null `generatedData` ends binding here. A non-null value that is not a `Playlist`
        // makes this cast throw.
        val playlist = item.generatedData as Playlist? ?: return

        // The gray gradient is set first and cleared as soon as any cover exists.
        this.coverImageGrid.background = this.context.getDrawable(R.drawable.gradient_gray)

        // With two covers, slots 0 and 1 load, slot 2 is hidden, and the background is cleared.
        // With none, or a null list, slot 0 shows the large placeholder, slots 1 and 2 are hidden,
        // and the gradient stays.
        for (i in 0 until coverImages.size) {
            val trackCovers = playlist.trackCovers
            if (trackCovers != null && trackCovers.size > i) {
                this.coverImageGrid.background = null
                this.coverImages[i].visibility = View.VISIBLE
                GlideApp.with(this.context).asBitmap()
                        .load(trackCovers[i])
                        .placeholder(R.drawable.placeholder_large)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(BitmapTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                        .into(this.coverImages[i])
            }
            else {
                if (i == 0) {
                    // Clearing cancels any pending load from an earlier binding, so it cannot
                    // overwrite the placeholder set next.
                    GlideApp.with(this.context).clear(this.coverImages[0])
                    this.coverImages[0].setImageResource(R.drawable.placeholder_large)
                }
                else {
                    this.coverImages[i].visibility = View.GONE
                }
            }
        }

        this.playlistTitle.text = String.format(this.context.getString(R.string.feed_playlist_title_format), playlist.title)
        // Arguments follow the format string's order: username (empty when missing), track count,
        // plural "song", follower count, plural "follower". Counts are converted to Int only to
        // choose the plural form.
        this.playlistMeta.text = String.format(
                this.context.getString(R.string.feed_playlist_meta_other),
                item.user?.username ?: "",
                playlist.countTracks,
                context.resources.getQuantityString(R.plurals.song, playlist.countTracks.toInt()),
                playlist.countFollowers,
                context.resources.getQuantityString(R.plurals.follower, playlist.countFollowers.toInt()))

        // Button state follows `isFollowed`. A followed playlist shows "unfollow" with no icon,
        // and an unfollowed one shows "get" with a start icon.
        this.postActionButton?.let { button ->
            button.isSelected = playlist.isFollowed

            button.text = if (playlist.isFollowed) { button.context.getString(R.string.unfollow) } else { button.context.getString(R.string.get) }

            if (button.isSelected) {
                button.setCompoundDrawables(null, null, null, null)
            }
            else {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_get_playlist, 0, 0, 0)
            }
        }
    }

    /**
     * Names are set on the views even when the base map is null. In that case nothing is added to
     * the map. For example, position 4 gives "transition_4_coverGrid".
     */
    override fun getTransitionSharedElements(position: Int): MutableMap<String, Pair<String, android.view.View>>? {
        val transitionSharedElements = super.getTransitionSharedElements(position)

        this.coverImageGrid.transitionName = String.format(transitionFormatCoverGrid, position)
        this.dataContainer.transitionName = String.format(transitionFormatDataContainer, position)

        transitionSharedElements?.let {
            it["keyTransitionCoverGrid"] = Pair<String, android.view.View>(this.coverImageGrid.transitionName, this.coverImageGrid)
            it["keyTransitionDataContainer"] = Pair<String, android.view.View>(this.dataContainer.transitionName, this.dataContainer)
        }

        return transitionSharedElements
    }

    companion object {
        /**
         * `%d` receives the adapter position.
         */
        const val transitionFormatCoverGrid = "transition_%d_coverGrid"
        const val transitionFormatDataContainer = "transition_%d_dataContainer"
    }
}
