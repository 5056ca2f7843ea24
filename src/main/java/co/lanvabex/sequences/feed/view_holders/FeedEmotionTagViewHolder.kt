/*
 * Fills a feed row for a post whose generated data is a track emotion. It shows the poster's
 * avatar and badge, a meta line with the emotion title tinted, an emotion icon looked up by
 * drawable name, and the track artwork and name. bind runs the base binding first, then sets this
 * row's own views. getTransitionSharedElements gives the cover grid and data container
 * per-position transition names and adds them to the base class's map so a shared-element
 * transition can match them.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.models.FeedPost
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.TrackEmotionType
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FeedEmotionTagViewHolder(view : View, context : Context, viewModel : FeedViewModel, delegate : FeedAdapter.FeedItemDelegate? = null)
    : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    // region Companion

    companion object {
        /**
         * Both formats take the adapter position, so row 3 yields "transition_3_coverGrid" and
         * "transition_3_dataContainer"; each row's names stay unique, and another screen that
         * formats the same pattern with the same position gets matching names.
         */
        const val transitionFormatCoverGrid = "transition_%d_coverGrid"
        const val transitionFormatDataContainer = "transition_%d_dataContainer"
    }

    // endregion

    // region Private Data

    private val coverImage = view.findViewById<ImageView>(R.id.coverImage)
    private val emotionImage = view.findViewById<ImageView>(R.id.emotionImage)
    private val avatarImage = view.findViewById<ImageView>(R.id.avatarImage)
    private val userBadge = view.findViewById<ImageView>(R.id.userBadge)
    private val trackName = view.findViewById<TextView>(R.id.trackName)
    private val userMeta = view.findViewById<TextView>(R.id.userMeta)

    /**
     * These two containers, not the image views, are the views this row adds as shared elements.
     */
    private val dataContainer = view.findViewById<ConstraintLayout>(R.id.dataContainer)
    private val coverGrid = view.findViewById<ConstraintLayout>(R.id.coverGrid)

    // endregion

    // region Override Methods

    override fun bind(item: FeedPost) {
        // The base binding runs first; everything below only sets views that belong to this row
        // type.
        super.bind(item)

        // Avatar

        GlideApp.with(context)
                .load(item.user?.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(avatarImage)

        // User badge

        if (item.user != null && item.user!!.isOfficial) {
            // Official is checked before top user, so a user with both flags shows only the
            // official badge.
            userBadge.setImageResource(R.drawable.user_badge_official_small)
            userBadge.visibility = View.VISIBLE
        } else if (item.user != null && item.user!!.isTopUser) {
            userBadge.setImageResource(R.drawable.user_badge_top_small)
            userBadge.visibility = View.VISIBLE
        } else {
            // Hidden when there is no user or neither flag is set, so a recycled holder does not
            // keep the previous row's badge.
            userBadge.visibility = View.GONE
        }

        // data

        item.generatedData?.let {
            // generatedData is treated as a TrackEmotion for this row type; when it is null the
            // whole block is skipped and these views keep whatever they last showed.
            val emotionData = it as TrackEmotion

            val emotion = TrackEmotionType.from(emotionData.emotionId)
            val emotionTitle = emotion.getTitle(context)
            // When the user or username is missing, an empty string fills that slot in the format.
            val text = String.format(context.getString(R.string.feed_emotion_user_meta), emotionTitle, item.user?.username ?: "")
            val spannable = SpannableString(text)

            // Only the first occurrence of the title is tinted; for example, a title "Happy" found
            // at index 4 gets a span covering [4, 9).
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), text.indexOf(emotionTitle), text.indexOf(emotionTitle) + emotionTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            userMeta.text = spannable

            // The emotion's image name gets a "_red" suffix (for example "joy" becomes "joy_red")
            // and is resolved by name at runtime among the app's drawables.
            val imageName = String.format("%s_red", emotion.imageName)
            emotionImage.setImageDrawable(context.getDrawable(context.resources.getIdentifier(imageName, "drawable", context.packageName)))

            GlideApp.with(context)
                    .load(emotionData.track?.artworkUrl)
                    .placeholder(R.drawable.placeholder_large)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .into(coverImage)

            // When the track is null, the name becomes null.
            trackName.text = emotionData.track?.fullTrackName
        }
    }

    override fun getTransitionSharedElements(position : Int) : MutableMap<String, Pair<String, View>>? {
        val map = super.getTransitionSharedElements(position)

        // The names are set on every call because a recycled holder can be asked again for a
        // different position.
        coverGrid.transitionName  = String.format(transitionFormatCoverGrid, position)
        dataContainer.transitionName = String.format(transitionFormatDataContainer, position)

        // When the base returns no map, the views are still named but are not registered.
        map?.let {
            it["keyTransitionCoverGrid"] = Pair(coverGrid.transitionName, coverGrid)
            it["keyTransitionDataContainer"] = Pair(dataContainer.transitionName, dataContainer)
        }

        return map
    }

    // endregion
}
