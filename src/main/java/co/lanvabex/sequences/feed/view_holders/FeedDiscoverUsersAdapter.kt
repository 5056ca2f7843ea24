/*
 * Shows a list of users in a RecyclerView, one row per entry of data, with avatar, name, fan
 * count, match percentage, badge and a follow button. Taps on a row or its follow button are
 * passed to the optional delegate along with the row index and that user, read from data at tap
 * time. updateUser replaces one entry and rebinds only that row.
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
import co.lanvabex.global.extensions.abbreviated
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.models.User
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedDiscoverUsersAdapter(private val context: Context, var data: MutableList<User>) : RecyclerView.Adapter<FeedDiscoverUsersAdapter.DiscoverUserViewHolder>() {

    override fun getItemCount(): Int = data.size

    var delegate: DiscoverUserResultDelegate? = null

    inner class DiscoverUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val avatarImage: ImageView = itemView.findViewById(R.id.userAvatar)
        private val usernameText: TextView = itemView.findViewById(R.id.username)
        private val userMetaText: TextView = itemView.findViewById(R.id.userMeta)
        private val userMatchText: TextView = itemView.findViewById(R.id.userMatch)
        private var userBadge: ImageView = itemView.findViewById(R.id.userBadge)
        internal val followActionButton: TextView = itemView.findViewById(R.id.discoverUserAction)
        private val separatorBottom: View = itemView.findViewById(R.id.separatorBottom)

        init {
            followActionButton.setOnClickListener { btn ->
                val pos = adapterPosition
                // Position is NO_POSITION, which is -1, while a row is being removed or not yet
                // laid out, and data[-1] would throw.
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                // Disabling the button before calling the delegate means further taps are ignored
                // until the coroutine re-enables it 1000 ms later on the main thread.
                btn.isEnabled = false
                delegate?.userFollowClicked(pos, data[pos])
                // Block repeated taps for a second
                GlobalScope.launch(Dispatchers.Main) {
                    delay(1000)
                    followActionButton.isEnabled = true
                }
            }

            itemView.setOnClickListener {
                val pos = adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                delegate?.userSelected(pos, data[pos])
            }
        }

        fun bind(item: User) {

            // A null username shows as an empty label.
            usernameText.text = item.username ?: ""

            // The fan count is shown abbreviated, and the plural form comes from the count cut to
            // Int, so a count of 1 picks the singular word.
            userMetaText.text = String.format(context.getString(R.string.feed_discover_user_meta), item.countFans.abbreviated(), context.resources.getQuantityString(R.plurals.fan, item.countFans.toInt()) ?: "0")

            // A match of zero or less clears the text.
            userMatchText.text = if (item.match > 0) {
                String.format(context.getString(R.string.user_profile_music_match), item.match)
            } else ""

            // The selected state and the label both follow isFollowed, so the button shows
            // "unfollow" for users already followed.
            followActionButton.isSelected = item.isFollowed
            followActionButton.text = context.getString(if (item.isFollowed) R.string.unfollow else R.string.follow)

            // When a user is both official and top, only the official badge is shown.
            when {
                item.isOfficial -> {
                    userBadge.visibility = View.VISIBLE
                    userBadge.setImageResource(R.drawable.user_badge_official_small)
                }
                item.isTopUser -> {
                    userBadge.visibility = View.VISIBLE
                    userBadge.setImageResource(R.drawable.user_badge_top_small)
                }
                else -> userBadge.visibility = View.GONE
            }

            // The avatar is cropped to a circle, shown with a crossfade, and not stored in Glide's
            // disk cache.
            GlideApp.with(context)
                    .load(item.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop()
                    .into(avatarImage)

            // The separator is hidden only on the last row: with 5 users, row 4 has none.
            separatorBottom.visibility = if (adapterPosition == data.size - 1) View.GONE else View.VISIBLE
        }
    }

    /**
     * idx must be within data. notifyItemChanged makes onBindViewHolder rebind that row.
     */
    fun updateUser(idx: Int, user: User) {
        data[idx] = user
        notifyItemChanged(idx)
    }

    override fun onBindViewHolder(holder: DiscoverUserViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverUserViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.feed_item_discover_users_item, parent, false)
        return DiscoverUserViewHolder(view)
    }

    /**
     * The delegate receives the row index together with the user from data at that index.
     */
    interface DiscoverUserResultDelegate {
        fun userFollowClicked(userIdx: Int, user: User)
        fun userSelected(userIdx: Int, user: User)
    }
}
