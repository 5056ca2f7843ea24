/*
 * Shows an ad panel post as a single image. The image is set to a gray gradient when the post's
 * data is null. It is loaded from the PanelContentAd in generatedData when that is present. No
 * shared-element views are added.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.models.FeedPost
import co.lanvabex.models.PanelContentAd
import co.lanvabex.sequences.feed.FeedAdapter
import co.lanvabex.sequences.feed.FeedViewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FeedPanelAdViewHolder(view: View,
                            context: Context,
                            viewModel: FeedViewModel,
                            delegate: FeedAdapter.FeedItemDelegate? = null) : BaseFeedItemViewHolder(view, context, viewModel, delegate) {

    private var adImage: ImageView = view.findViewById(R.id.adImage)

    override fun bind(item: FeedPost) {
        super.bind(item)
        // This checks data, not generatedData. Depending on the two values, either step, both or
        // neither may run.
        if(item.data == null)
            adImage.setImageResource(R.drawable.gradient_gray_20dp)
        // The cast throws ClassCastException if generatedData is not a PanelContentAd. The Glide
        // placeholder is the same gradient used above.
        item.generatedData?.let { data ->
            (data as PanelContentAd).let { ad ->
                GlideApp.with(context)
                        .load(ad.imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.gradient_gray_20dp)
                        .transition(DrawableTransitionOptions.withCrossFade(
                                Utilities.glideCrossfadeBuilder))
                        .into(adImage)
            }
        }
    }
}
