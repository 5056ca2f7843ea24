/*
 * Binds a feed post that shows the signed-in user's own avatar and badge over a cover picture. The
 * base class binds the shared post fields first. The avatar URL and badge then come from
 * AppManager's current user, and nothing user-related is set when no user is signed in. The cover
 * is picked from a fixed pool of drawables by the post's generatedData index, or at random, and
 * loaded through Glide.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View
import android.widget.ImageView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.AppManager
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import kotlin.random.Random

class FeedJust4MeViewHolder(view : View, context : Context, viewModel : FeedViewModel, delegate : FeedAdapter.FeedItemDelegate? = null)
    : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    // region Companion

    companion object {
        /**
         * Cover pool: generatedData indexes into this list, so the usable indices are 0 and 1.
         */
        private val availableCoverImages = listOf(R.drawable.feed_just_4_me_background_1, R.drawable.feed_just_4_me_background_2)
    }

    // endregion

    // region Private Data

    private val coverImage = view.findViewById<ImageView>(R.id.coverImage)
    private val avatarImage = view.findViewById<ImageView>(R.id.avatarImage)
    private val userBadge = view.findViewById<ImageView>(R.id.userBadge)

    // endregion

    // region Override Methods

    override fun bind(item: FeedPost) {
        // Shared post fields are bound by the base class before the user and cover views.
        super.bind(item)

        // User info (current user)

        AppManager.instance.currentUser?.let { currentUser ->

            // Avatar

            GlideApp.with(context)
                    .load(currentUser.profile?.urlAvatarImage ?: "")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop()
                    .into(avatarImage)

            // User badge

            if (currentUser.isOfficial) {
                userBadge.setImageResource(R.drawable.user_badge_official_small)
            } else if (currentUser.isTopUser) {
                userBadge.setImageResource(R.drawable.user_badge_top_small)
            } else {
                // The badge is hidden only when the user is neither official nor a top user; the
                // other two branches change the image alone.
                userBadge.visibility = View.GONE
            }
        }

        // Cover

        val imageResource = (item.generatedData as Number?)?.toInt()?.let {
            if (it < availableCoverImages.size) {
                availableCoverImages[it]
            } else {
                null
            }
        } ?: run {
            // Reached when generatedData is null or the index is too large, so that bind shows one
            // of the two backgrounds at random.
            availableCoverImages[Random.nextInt(availableCoverImages.size)]
        }

        GlideApp.with(context)
                .load(imageResource)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.gradient_gray)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .into(coverImage)
    }

    // endregion
}
