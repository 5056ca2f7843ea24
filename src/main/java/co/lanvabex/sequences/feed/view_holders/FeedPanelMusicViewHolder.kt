/*
 * Shows a music panel post with an image, a title and a body taken from generatedData, which must
 * be a PanelContentMusic. bind runs the base binding first. getTransitionSharedElements then gives
 * four views names based on the position: the image, the title, the body and the background behind
 * them. It adds each one to the map returned by the base class under its own fixed key.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.models.FeedPost
import co.lanvabex.models.PanelContentMusic
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FeedPanelMusicViewHolder(view: View,
                               context: Context,
                               viewModel: FeedViewModel,
                               delegate: FeedAdapter.FeedItemDelegate? = null) : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    companion object {
        /**
         * Each format takes the position passed to getTransitionSharedElements, so position 2
         * gives "transition_2_contentTitle" and "transition_2_contentDataBackground".
         */
        const val transitionFormatContentImage = "transition_%d_contentImage"
        const val transitionFormatContentTitle = "transition_%d_contentTitle"
        const val transitionFormatContentBody = "transition_%d_contentBody"
        const val transitionFormatContentDataBackground = "transition_%d_contentDataBackground"
    }

    private val contentImage: ImageView = view.findViewById(R.id.contentImage)
    private val contentTitle: TextView = view.findViewById(R.id.contentTitle)
    private val contentBody: TextView = view.findViewById(R.id.contentBody)
    /**
     * This is a plain View, not text or image; it is used only as a transition element.
     */
    private val contentDataBackground: View = view.findViewById(R.id.contentDataBackground)

    override fun bind(item: FeedPost) {
        super.bind(item)
        // The cast throws ClassCastException if generatedData is not a PanelContentMusic. A null
        // generatedData skips the block, so the image and both texts keep what they last showed.
        item.generatedData?.let { data ->
            (data as PanelContentMusic).let { content ->
                GlideApp.with(context)
                        .load(content.imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.gradient_gray)
                        .transition(DrawableTransitionOptions.withCrossFade(
                                Utilities.glideCrossfadeBuilder))
                        .into(contentImage)

                contentTitle.text = content.title
                contentBody.text = content.body
            }
        }
    }

    override fun getTransitionSharedElements(position: Int): MutableMap<String, Pair<String, View>>? {
        val result = super.getTransitionSharedElements(position)
        // All four names are set before the pairs read them back, and they are set even when the
        // base map is null.
        contentImage.transitionName = transitionFormatContentImage.format(position)
        contentTitle.transitionName = transitionFormatContentTitle.format(position)
        contentBody.transitionName = transitionFormatContentBody.format(position)
        contentDataBackground.transitionName = transitionFormatContentDataBackground.format(position)
        result?.let {
            it["keyTransitionContentImage"] = Pair(contentImage.transitionName, contentImage)
            it["keyTransitionContentTitle"] = Pair(contentTitle.transitionName, contentTitle)
            it["keyTransitionContentBody"] = Pair(contentBody.transitionName, contentBody)
            it["keyTransitionContentDataBackground"] = Pair(contentDataBackground.transitionName, contentDataBackground)
        }
        return result
    }
}
