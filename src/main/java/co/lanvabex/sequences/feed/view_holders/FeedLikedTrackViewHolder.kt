/*
 * Shows a feed post about a liked track. The user line, circular avatar and badge come from the
 * post's user, and the cover art and track name come from generatedData, which must be a Track.
 * bind runs the base binding first and may run again on the same holder, so it resets each view it
 * sets. getTransitionSharedElements gives the cover and data container names based on the position
 * and adds them to the map the base class returns.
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FeedLikedTrackViewHolder(view: View,
                               context: Context,
                               viewModel: FeedViewModel,
                               delegate: FeedAdapter.FeedItemDelegate? = null) : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    companion object {
        /**
         * Both formats take the position passed to getTransitionSharedElements, so position 3
         * gives "transition_3_coverImage" and "transition_3_dataContainer".
         */
        const val transitionFormatCoverImage = "transition_%d_coverImage"
        const val transitionFormatDataContainer = "transition_%d_dataContainer"
    }

    private var coverImage: ImageView = view.findViewById(R.id.coverImage)
    private var avatarImage: ImageView = view.findViewById(R.id.avatarImage)
    private var userBadge: ImageView = view.findViewById(R.id.userBadge)
    private var trackName: TextView = view.findViewById(R.id.trackName)
    private var userMeta: TextView = view.findViewById(R.id.userMeta)
    private var dataContainer: ConstraintLayout = view.findViewById(R.id.dataContainer)

    override fun bind(item: FeedPost) {
        super.bind(item)
        // A null user or username puts an empty string into the format in place of the name.
        userMeta.text = context.getString(R.string.feed_liked_track_user_meta).format(item.user?.username?: "")

        GlideApp.with(context)
                .load(item.user?.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(
                        Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(avatarImage)

        // The badge is made visible first because an earlier bind on this holder may have hidden
        // it. Official is checked before top user, so a user who is both gets the official badge.
        userBadge.visibility = View.VISIBLE
        when {
            item.user?.isOfficial == true -> userBadge.setImageResource(R.drawable.user_badge_official_small)
            item.user?.isTopUser == true -> userBadge.setImageResource(R.drawable.user_badge_top_small)
            else -> userBadge.visibility = View.GONE
        }

        // The cast throws ClassCastException if generatedData is not a Track. When generatedData
        // is null the block is skipped, and the cover and track name keep what they last showed.
        item.generatedData?.let { data ->
            (data as Track).let { track ->
                GlideApp.with(context)
                        .load(track.artworkUrl)
                        .placeholder(R.drawable.placeholder_large)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transition(DrawableTransitionOptions.withCrossFade(
                                Utilities.glideCrossfadeBuilder))
                        .into(coverImage)

                trackName.text = track.fullTrackName
            }
        }
    }

    override fun getTransitionSharedElements(position: Int): MutableMap<String, Pair<String, View>>? {
        val result = super.getTransitionSharedElements(position)
        // The names are set here even when the base returns null. They must be set before the
        // pairs below read transitionName back.
        coverImage.transitionName = transitionFormatCoverImage.format(position)
        dataContainer.transitionName = transitionFormatDataContainer.format(position)
        result?.let {
            it["keyTransitionTrackCover"] = Pair(coverImage.transitionName, coverImage)
            it["keyTransitionDataContainer"] = Pair(dataContainer.transitionName, dataContainer)
        }
        return result
    }
}
