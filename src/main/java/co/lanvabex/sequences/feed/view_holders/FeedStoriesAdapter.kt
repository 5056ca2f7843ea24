/*
 * Adapter that shows one avatar item per DailyUserPost in data. The current user is labelled with
 * the "me" string; everyone else shows their username, avatar and status badge. An avatar ring
 * marks users who have stories or are live, and a live indicator marks live users. Clicks go to
 * the optional delegate, along with the tapped post and its position. Because data is a plain var,
 * replacing it does not redraw the list by itself; RecyclerView only redraws after the adapter is
 * notified.
 */
package co.lanvabex.sequences.feed.view_holders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.AppManager
import co.lanvabex.models.DailyUserPost

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions

class FeedStoriesAdapter(private val context: Context, var data: List<DailyUserPost>) : RecyclerView.Adapter<FeedStoriesAdapter.UserStoryViewHolder>() {

    /**
     * While this is null, taps on items do nothing.
     */
    var delegate: FeedDailyUserStoryDelegate? = null

    override fun getItemCount(): Int {
        return this.data.count()
    }

    override fun onBindViewHolder(holder: UserStoryViewHolder, position: Int) {
        holder.bind(this.data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserStoryViewHolder {
        return UserStoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feed_item_stories_item, parent, false))
    }

    inner class UserStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val userAvatarImage = view.findViewById<ImageView>(R.id.userAvatar)
        private val storyUsername = view.findViewById<TextView>(R.id.storyUsername)
        private val liveIndicatorView = view.findViewById<TextView>(R.id.liveIndicator)
        private val userBadge = view.findViewById<ImageView>(R.id.userBadge)

        init {
            view.setOnClickListener {
                // The position is read when the tap happens rather than when the item is bound, so
                // it follows rows that have moved since binding.
                delegate?.onDailyStoryClicked(data[adapterPosition], adapterPosition)
            }
        }

        fun bind(item: DailyUserPost) {
            val isCurrentUser = item.userId == AppManager.instance.currentUserId

            // A null username sets null text, which a TextView shows as empty.
            this.storyUsername.text = when (isCurrentUser) {
                true -> context.getString(R.string.me)
                else -> item.user?.username
            }

            GlideApp.with(this@FeedStoriesAdapter.context).asBitmap()
                    .load(item.user?.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(BitmapTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop()
                    .into(this.userAvatarImage)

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

            // The current user is never shown as live. Anyone else counts as live only when their
            // live session has a track and isMaster is true.
            val isLive = !isCurrentUser && item.liveSession?.track != null && item.liveSession?.isMaster == true

            // With stories = 0 and isLive true, the active ring is used. With stories = 2, it is
            // used whatever the live state. Only stories = 0 and not live gives the inactive ring.
            if (item.stories > 0 || isLive) {
                this.userAvatarImage.background = this@FeedStoriesAdapter.context.getDrawable(R.drawable.feed_story_background_new)
            }
            else {
                this.userAvatarImage.background = this@FeedStoriesAdapter.context.getDrawable(R.drawable.feed_story_background_inactive)
            }

            this.liveIndicatorView.visibility = if (isLive) View.VISIBLE else View.GONE
        }
    }

    /**
     * Receives the clicked post and its adapter position.
     */
    interface FeedDailyUserStoryDelegate {
        fun onDailyStoryClicked(dailyPost: DailyUserPost, postIndex: Int)
    }
}
