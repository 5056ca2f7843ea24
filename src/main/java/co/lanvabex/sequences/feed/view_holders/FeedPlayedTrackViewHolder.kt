/*
 * Fills a feed card for a post about a played track: the poster's username goes into a formatted
 * meta line, their avatar is loaded as a circle, a badge is chosen from their status, and the
 * artwork and full name are shown when the post carries a Track. getTransitionSharedElements takes
 * the base class's map of shared elements and adds the cover image and data container. Each gets a
 * transition name built from the row position, so a shared-element transition can match the row
 * that was tapped.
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
import co.lanvabex.models.Track
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions

class FeedPlayedTrackViewHolder(
        view: View,
        context: Context,
        viewModel: FeedViewModel,
        delegate: FeedAdapter.FeedItemDelegate? = null) : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    private val coverImage = view.findViewById<ImageView>(R.id.coverImage)
    private val avatarImage = view.findViewById<ImageView>(R.id.avatarImage)
    private val userBadge = view.findViewById<ImageView>(R.id.userBadge)
    private val trackName = view.findViewById<TextView>(R.id.trackName)
    private val userMeta = view.findViewById<TextView>(R.id.userMeta)
    private val dataContainer = view.findViewById<ConstraintLayout>(R.id.dataContainer)

    override fun bind(item: FeedPost) {
        super.bind(item)

        // A missing user is passed as an empty string, so the text never shows "null".
        this.userMeta.text = String.format(this.context.getString(R.string.feed_played_track_user_meta), item.user?.username ?: "")

        GlideApp.with(this.context).asBitmap()
                .load(item.user?.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(BitmapTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(this.avatarImage)

        // Official status wins over top-user status. The GONE branch clears a badge left over when
        // the view is reused for another row.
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

        (item.generatedData as Track?)?.let { track ->
            GlideApp.with(this.context).asBitmap()
                    .load(track.artworkUrl)
                    .placeholder(R.drawable.placeholder_large)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(BitmapTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .into(this.coverImage)

            this.trackName.text = track.fullTrackName
        }
    }

    override fun getTransitionSharedElements(position: Int): MutableMap<String, Pair<String, android.view.View>>? {
        val transitionSharedElements = super.getTransitionSharedElements(position)

        // Position 3 gives "transition_3_coverImage", so each row gets a distinct name. These
        // names are set on the views even when the base map is null.
        this.coverImage.transitionName = String.format(transitionFormatCoverImage, position)
        this.dataContainer.transitionName = String.format(transitionFormatDataContainer, position)

        // When the base class returns null, no entries are added and null is returned.
        transitionSharedElements?.let {
            it["keyTransitionTrackCover"] = Pair<String, android.view.View>(this.coverImage.transitionName, this.coverImage)
            it["keyTransitionDataContainer"] = Pair<String, android.view.View>(this.dataContainer.transitionName, this.dataContainer)
        }

        return transitionSharedElements
    }

    /**
     * Format patterns that take the row position as their only %d argument.
     */
    companion object {
        const val transitionFormatCoverImage = "transition_%d_coverImage"
        const val transitionFormatDataContainer = "transition_%d_dataContainer"
    }
}
