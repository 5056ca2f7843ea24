/*
 * Lists other users' emotion tags for a track in a RecyclerView. The adapter starts in a loading
 * state with a single loader row at position 0. setData replaces the list, ends loading and
 * refreshes, after which rows map one to one onto data. Each tag row shows the emotion's red icon,
 * a description with the emotion name coloured, and the user's avatar. Tapping the row or its
 * profile button pushes that user's profile onto the navigation stack.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleRecyclerAdapter
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.TrackEmotion
import co.lanvabex.models.TrackEmotionType
import co.lanvabex.sequences.feed.FeedViewModel
import co.lanvabex.sequences.profile.user.UserProfileFragment

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FeedEmotionTagItemOtherTagsAdapter(private val context: Context,
                                         private val viewModel: FeedViewModel,
                                         private val lifecycleOwner: LifecycleOwner): LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {

    internal val data = mutableListOf<TrackEmotion>()
    private var isLoadingData = true // defaults to true - in the constructor we will also run notifyDataSetChanged()

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // While loading, the count includes the loader row: no data gives 1, and after setData
        // with three items it is 3.
        return this.data.size + if (this.isLoadingData) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is a loader, and only while loading; every other position is a tag row.
        return if (this.isLoadingData && position == 0) EmotionTagCellType.LOADER.viewType
            else EmotionTagCellType.TAG.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Tag rows are offset by one while the loader occupies position 0, so position 2 would
        // bind data[1]; loader rows need no binding.
        when (holder) {
            is TrackEmotionViewHolder -> holder.bind(this.data[i - if (this.isLoadingData) 1 else 0])
            is TrackEmotionLoaderViewHolder -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // Unrecognised view types fall back to TAG through fromViewType, so the else branch covers
        // them.
        val viewHolderEnum = EmotionTagCellType.fromViewType(i)
        return when (viewHolderEnum) {
            EmotionTagCellType.LOADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_general_loader, parent, false)
                return TrackEmotionLoaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_feed_item_emotion_tag_option_users_item, parent, false)
                return TrackEmotionViewHolder(view)
            }
        }
    }

    /**
     * It is an inner class so the holder can read the adapter's data and context.
     */
    inner class TrackEmotionViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val userAvatar: ImageView = view.findViewById(R.id.userAvatar)
        private val userTaggedEmotion: ImageView = view.findViewById(R.id.userTaggedEmotion)
        private val tagDescription: TextView = view.findViewById(R.id.tagDescription)
        private val profileButton: TextView = view.findViewById(R.id.profileButton)

        init {
            // adapterPosition is read when the click happens, so the profile opened belongs to the
            // item bound to this holder at that moment.
            itemView.setOnClickListener {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                    UserProfileFragment.getInitializationUrl(data[adapterPosition].userId, user = data[adapterPosition].user),
                    2131362745,
                    Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)),
                    null
                )
            }

            // The profile button performs the same navigation as a row tap, so both targets open
            // the same profile.
            profileButton.setOnClickListener {
                AppRoutingManager.instance.addFragmentToNavigationStack(
                    UserProfileFragment.getInitializationUrl(data[adapterPosition].userId, user = data[adapterPosition].user),
                    2131362745,
                    Pair(Pair(R.anim.slide_left, R.anim.slide_right), Pair(R.anim.slide_left, R.anim.slide_right)),
                    null
                )
            }
        }

        fun bind(item: TrackEmotion) {
            val trackEmotionType = TrackEmotionType.from(item.emotionId)
            // The icon is looked up by resource name: an imageName of "abc" resolves the drawable
            // named "abc_red" in this app's package.
            val tagEmotionImage = String.format("%s_red", trackEmotionType.imageName)
            userTaggedEmotion.setImageResource(
                context.resources.getIdentifier(tagEmotionImage, "drawable", context.packageName))

            val emotionName = trackEmotionType.getTitle(context)
            // The localized template receives the username, or an empty string when the user is
            // missing, followed by the emotion title.
            val tagDescription = String.format(context.getString(R.string.emotion_tag_user_description),
                item.user?.username ?: "", emotionName)
            val spanDescription = SpannableString(tagDescription)

            // Only the first occurrence of the emotion name is coloured. If the text were "user1
            // tagged Happy", the span would run from 13 to 18. A username containing the name
            // would pull the span onto the username instead.
            spanDescription.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(context,
                        R.color.colorPrimary)
                ),
                tagDescription.indexOf(emotionName),
                tagDescription.indexOf(emotionName) + emotionName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            this.tagDescription.text = spanDescription

            // Glide caches the transformed image on disk, shows a placeholder, crossfades and
            // crops to a circle. The else branch also replaces any avatar left over from a
            // recycled row.
            if (!item.user?.profile?.urlAvatarImage.isNullOrEmpty()) {
                GlideApp.with(context).load(item.user?.profile?.urlAvatarImage).diskCacheStrategy(
                    DiskCacheStrategy.RESOURCE).placeholder(R.drawable.background_radius_50dp_primary)
                    .transition(
                        DrawableTransitionOptions.withCrossFade(
                            Utilities.glideCrossfadeBuilder)).circleCrop().into(userAvatar)
            } else {
                userAvatar.setImageResource(R.drawable.avatar_placeholder)
            }
        }
    }

    inner class TrackEmotionLoaderViewHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * These viewType numbers are what getItemViewType returns and what onCreateViewHolder decodes.
     */
    enum class EmotionTagCellType(var viewType: Int) {
        LOADER(0),
        TAG(1); // default

        companion object {
            fun fromViewType(viewType: Int): EmotionTagCellType
                    = values().firstOrNull { it.viewType == viewType } ?: TAG
        }
    }

    /**
     * A null list keeps the current items but still ends loading, so the loader row disappears
     * either way.
     */
    fun setData(data: List<TrackEmotion>?) {
        data?.let {
            this.data.clear()
            this.data.addAll(data)
        }
        this.isLoadingData = false
        notifyDataSetChanged()
    }
}
