/*
 * Shows a feed post about a user who is live now. The prefix text, avatar and badge come from the
 * post's user. The cover art, track name and listener count come from generatedData, which must be
 * a LiveSession. bind runs the base binding first and may run again on the same holder, so it
 * resets each view it sets. getTransitionSharedElements names the cover and data container by
 * position and adds both to the map the base class returns, under fixed keys.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.abbreviated
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.models.FeedPost
import co.lanvabex.models.LiveSession
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FeedLiveUserViewHolder(view: View,
                             context: Context,
                             viewModel: FeedViewModel,
                             delegate: FeedAdapter.FeedItemDelegate? = null) : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    companion object {
        /**
         * Each format takes the position passed to getTransitionSharedElements, so position 0
         * gives "transition_0_coverImage".
         */
        const val transitionFormatCoverImage = "transition_%d_coverImage"
        const val transitionFormatDataContainer = "transition_%d_dataContainer"
    }

    private var coverImage: ImageView = view.findViewById(R.id.coverImage)
    private var avatarImage: ImageView = view.findViewById(R.id.avatarImage)
    private var userBadge: ImageView = view.findViewById(R.id.userBadge)
    private var liveDescriptionPrefix: TextView = view.findViewById(R.id.liveDescription)
    private var trackMeta: TextView = view.findViewById(R.id.trackMeta)
    private var dataContainer: ConstraintLayout = view.findViewById(R.id.dataContainer)
    private var liveCount: TextView = view.findViewById(R.id.liveCount)

    override fun bind(item: FeedPost) {
        super.bind(item)
        // A null user or username puts an empty string into the live_now_prefix format.
        liveDescriptionPrefix.text = context.getString(R.string.live_now_prefix)
                .format(item.user?.username?: "")

        GlideApp.with(context)
                .load(item.user?.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(
                        Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(avatarImage)

        // The badge is made visible again because an earlier bind may have set it to GONE. The
        // official check comes first, so it wins over top user.
        userBadge.visibility = View.VISIBLE
        when {
            item.user?.isOfficial == true -> userBadge.setImageResource(R.drawable.user_badge_official_small)
            item.user?.isTopUser == true -> userBadge.setImageResource(R.drawable.user_badge_top_small)
            else -> userBadge.visibility = View.GONE
        }

        // The cast throws ClassCastException if generatedData is not a LiveSession. A null
        // generatedData skips the block, and the cover, track text and count are left as they
        // were.
        item.generatedData?.let { data ->
            (data as LiveSession).let { session ->
                GlideApp.with(context)
                        .load(session.track?.artworkUrl)
                        .placeholder(R.drawable.placeholder_large)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transition(DrawableTransitionOptions.withCrossFade(
                                Utilities.glideCrossfadeBuilder))
                        .into(coverImage)

                trackMeta.text = session.track?.fullTrackName
                // A count of zero or less hides the view. The text below is still formatted and
                // assigned even when the view is hidden.
                liveCount.visibility = if(session.listenerCount > 0) View.VISIBLE else View.GONE
                liveCount.text = context.getString(R.string.feed_live_listeners_count).format(session.listenerCount.abbreviated())
            }
        }
    }

    override fun getTransitionSharedElements(position: Int): MutableMap<String, Pair<String, View>>? {
        val result = super.getTransitionSharedElements(position)
        // Both names are set before the pairs below read them. They are set even if the base map
        // is null.
        coverImage.transitionName = transitionFormatCoverImage.format(position)
        dataContainer.transitionName = transitionFormatDataContainer.format(position)
        result?.let {
            it["keyTransitionTrackCover"] = Pair(coverImage.transitionName, coverImage)
            it["keyTransitionDataContainer"] = Pair(dataContainer.transitionName, dataContainer)
        }
        return result
    }
}
