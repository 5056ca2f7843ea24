/*
 * Feeds a RecyclerView laid out as a mosaic grid of feed posts, each cell showing a track's
 * artwork with like and comment counts, plus an optional loader cell after the last post. setData
 * replaces the list and redraws the whole grid. getItemCount, getItemViewType and
 * onCreateViewHolder together decide whether a position gets a post cell or the loader, while
 * itemTypeForIndex tells the mosaic layout manager how large to draw each index. A tap on a post
 * cell hands its position and post to the delegate, and a separate holder fills a user header with
 * name, fan count, avatar and badge.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.abbreviated
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleRecyclerAdapter
import co.lanvabex.global.views.recyclerview_mosaic_layout.MosaicGrid
import co.lanvabex.global.views.recyclerview_mosaic_layout.MosaicGridLayoutManager
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.Track
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.User

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FeedStoriesItemGridAdapter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val user: User,
    var delegate: StoriesGridItemDelegate? = null
) : LifecycleRecyclerAdapter<RecyclerView.ViewHolder>(),
    MosaicGridLayoutManager.MosaicLayoutListener {

    /* companion object */
    companion object {
        /**
         * The %d slot takes an integer, so 3 gives "transition_3_coverGrid".
         */
        const val transitionFormatCoverGrid: String = "transition_%d_coverGrid"
    }

    /* delegate */
    interface StoriesGridItemDelegate {

        /**
         * Post cells call this with the tapped position, the post at that position and a null
         * shared-element map.
         */
        fun itemSelected(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?)

    }

    /* enumeration */
    enum class StoryGridCellType(var viewType: Int) {
        LOADER(0),
        TRACK(1),
        HEADER(2);

        companion object {
            /**
             * Unknown view types fall back to TRACK, so 7 yields TRACK.
             */
            fun fromViewType(viewType: Int): StoryGridCellType {
                return values().firstOrNull { it.viewType == viewType } ?: TRACK
            }
        }

    }

    /* Properties */
    val data = mutableListOf<FeedPost>()
    /**
     * While true, one extra position after the last post is reserved for the loader cell.
     */
    private var isLoadingData = false

    /* Initializer */
    init {
        notifyDataSetChanged()
    }


    /* Support */
    override fun getItemCount(): Int {
        // Five posts while loading gives 6 positions, and five posts otherwise gives 5.
        return (if (isLoadingData) 1 else 0) + data.size
    }

    /**
     * Ids come from each post's generatedUUID rather than from its position in the list.
     */
    override fun getItemId(position: Int): Long {
        return data[position].generatedUUID
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last post, index data.count(), is the loader, and only
        // while loading.
        return if (isLoadingData && position == data.count()) {
            StoryGridCellType.LOADER.viewType
        } else StoryGridCellType.TRACK.viewType
    }

    /**
     * The checks run in order, so multiples of 10 win over multiples of 4: index 0 and 20 are
     * STRETCHED, 4 and 8 are BIG, and 5 is SMALL.
     */
    override fun itemTypeForIndex(index: Int): MosaicGrid.GridItemType {
        return when {
            index % 10 == 0 -> MosaicGrid.GridItemType.STRETCHED
            index % 4 == 0 -> MosaicGrid.GridItemType.BIG
            else -> MosaicGrid.GridItemType.SMALL
        }
    }

    /**
     * Loader holders have nothing to bind and fall through both checks.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StoryGridPostViewHolder) {
            holder.bind(data[position])
        } else if (holder is StoryGridHeaderViewHolder) {
            holder.bind(user)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cellType = StoryGridCellType.fromViewType(viewType)

        // Every view type other than LOADER, HEADER included, inflates the post layout and gets a
        // post holder.
        return when (cellType) {
            StoryGridCellType.LOADER -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_general_loader,
                    parent,
                    false
                )
                StoryGridLoaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_feed_item_stories_grid_item_post,
                    parent,
                    false
                )
                StoryGridPostViewHolder(view)
            }
        }
    }

    /**
     * The given posts are copied into the adapter's own list, and the full data-set notification
     * makes every cell rebind.
     */
    fun setData(data: List<FeedPost>) {
        this.data.clear()
        this.data.addAll(data)

        notifyDataSetChanged()
    }

    /* Support */
    override fun scrolledTo(offset: Int, maxOffset: Int) {
    }

    /* Cell */
    inner class StoryGridPostViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /* Properties */
        private val trackCoverImage: ImageView = view.findViewById(R.id.trackCoverImage)
        private val metaLikesIcon: ImageView = view.findViewById(R.id.metaLikesIcon)
        private val metaLikes: TextView = view.findViewById(R.id.metaLikes)
        private val metaComments: TextView = view.findViewById(R.id.metaComments)
        private val metaCommentsIcon: ImageView = view.findViewById(R.id.metaCommentsIcon)

        /* Initializer */
        init {
            // layoutPosition is read when the tap happens, so the post passed matches where the
            // cell sits at that moment.
            itemView.setOnClickListener {
                // Notify the delegate
                delegate?.itemSelected(layoutPosition, data[layoutPosition], null)
            }
        }

        /* Cell configuration */
        fun bind(item: FeedPost) {
            // Each count and its icon are hidden at zero, and the text is still set so a recycled
            // cell never shows an old count.
            metaLikes.visibility = if (item.countLikes > 0) View.VISIBLE else View.GONE
            metaLikesIcon.visibility = if (item.countLikes > 0) View.VISIBLE else View.GONE
            metaLikes.text = item.countLikes.abbreviated()

            metaComments.visibility = if (item.countComments > 0) View.VISIBLE else View.GONE
            metaCommentsIcon.visibility =
                if (item.countComments > 0) View.VISIBLE else View.GONE
            metaComments.text = item.countComments.abbreviated()

            // Picks the artwork source by post type: emotion tags hold a TrackEmotion wrapping a
            // track, track likes and recent plays hold the Track directly, and any other type
            // loads no image.
            val feedPostDataType = FeedPostDataType.from(item.type)
            when (feedPostDataType) {
                FeedPostDataType.EMOTION_TAG -> {
                    (item.generatedData as TrackEmotion?)?.let {
                        it.track?.let { track ->
                            GlideApp.with(context).load(track.artworkUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.placeholder_large)
                                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                                .into(trackCoverImage)
                        }

                    }
                }
                // Both types share the same path because each stores a Track in generatedData.
                FeedPostDataType.RECENTLY_PLAYED_TRACK, FeedPostDataType.TRACK_LIKE -> {
                    (item.generatedData as Track?)?.let {
                        GlideApp.with(context).load(it.artworkUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.placeholder_large)
                            .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                            .into(trackCoverImage)
                    }
                }
                else -> {
                }
            }
        }
    }

    inner class StoryGridHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /* Properties */
        private val avatarImage: ImageView = view.findViewById(R.id.avatarImage)
        private val userBadge: ImageView = view.findViewById(R.id.userBadge)
        private val username: TextView = view.findViewById(R.id.username)
        private val userMeta: TextView = view.findViewById(R.id.userMeta)
        private val showProfileButton: TextView = view.findViewById(R.id.showProfile)

        /* Cell configuration */
        fun bind(item: User) {
            val usernameText = context.getString(R.string.story_grid_header_username)
            // A null username is formatted as an empty string.
            username.text = String.format(usernameText, item.username ?: "")

            val userMetaText = context.getString(R.string.story_grid_header_user_meta)
            // The plural form is chosen from countFans converted to Int, so 1 and 5 can pick
            // different wordings.
            val userMetaLabelText =
                context.resources.getQuantityString(R.plurals.fan, item.countFans.toInt())
            userMeta.text =
                String.format(userMetaText, item.countFans.abbreviated(), userMetaLabelText ?: "0")

            // circleCrop renders the avatar as a circle, and the crossfade applies once the image
            // arrives.
            GlideApp.with(context).load(item.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(avatarImage)

            // Official status is checked first and takes precedence, so a user who is both
            // official and top shows only the official badge.
            if (item.isOfficial) {
                userBadge.setImageResource(R.drawable.user_badge_official_small)

            } else if (item.isTopUser) {
                userBadge.setImageResource(R.drawable.user_badge_top_small)

            } else {
                userBadge.visibility = View.GONE
            }
        }
    }

    /* Cell */
    inner class StoryGridLoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
