/*
 * Lists users to discover, with a single loader row in front while data is still loading. The
 * adapter starts in the loading state, so it reports one row until setData fills the list and
 * drops the loader. While the loader is present, each user row sits one position below its list
 * index. Each user row shows name, fan count, match, badge and avatar, and passes taps on the row
 * or its follow button to the delegate with the row position and user.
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
import co.lanvabex.models.Playlist
import co.lanvabex.models.User
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedDiscoverUsersItemViewAdapter(private val context: Context, private val lifecycleOwner: LifecycleOwner): LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {

    /**
     * The index passed is the adapter position, which equals the list index once loading has
     * finished.
     */
    interface DiscoverUserResultDelegate {
        fun userSelected(userIdx: Int, user: User)
        fun userFollowClicked(userIdx: Int, user: User)
    }

    private var playlist: Playlist? = null
    /**
     * Stays true until setData runs. While it is true, getItemCount adds one row and position 0 is
     * the loader. For example, 3 users while loading gives 4 rows, and position 2 binds data[1].
     */
    private var isLoadingData: Boolean = true
    var delegate: DiscoverUserResultDelegate? = null

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size + if (isLoadingData) 1 else 0

    internal val data = mutableListOf<User>()

    override fun getItemViewType(position: Int): Int {
        return if ((isLoadingData) && position == 0) DiscoverUserCellType.LOADER.viewType else DiscoverUserCellType.TRACK.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? DiscoverUserViewHolder)?.bind(data[position - if (isLoadingData) 1 else 0])
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when(DiscoverUserCellType.fromViewType(i)) {
            DiscoverUserCellType.LOADER -> {
                DiscoverUserLoaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_general_loader, parent, false))
            }
            else -> DiscoverUserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_feed_item_discover_users_item_user, parent, false))
        }
    }

    enum class DiscoverUserCellType(var viewType: Int) {
        LOADER(viewType = 0),
        TRACK(viewType = 1);

        companion object {
            /**
             * Returns the entry whose viewType matches and falls back to TRACK for any unknown
             * value, so anything not marked as a loader gets a user row.
             */
            fun fromViewType(viewType: Int): DiscoverUserCellType {
                DiscoverUserCellType.values().forEach {
                    if (it.viewType == viewType) {
                        return it
                    }
                }
                return TRACK
            }
        }
    }

    inner class DiscoverUserViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val avatarImage: ImageView = view.findViewById(R.id.userAvatar)
        private val usernameText: TextView = view.findViewById(R.id.username)
        private val userMetaText: TextView = view.findViewById(R.id.userMeta)
        private val userMatchText: TextView = view.findViewById(R.id.userMatch)
        internal val followActionButton: TextView = view.findViewById(R.id.discoverUserAction)
        private val userBadge: ImageView = view.findViewById(R.id.userBadge)
        private val separatorBottom: View = view.findViewById(R.id.separatorBottom)

        init {
            // The button is disabled at once so repeat taps cannot reach the delegate until it is
            // enabled again.
            followActionButton.setOnClickListener {
                val pos = adapterPosition
                // NO_POSITION means the row is being removed or is not yet laid out, so the tap is
                // dropped.
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                it.isEnabled = false
                // The adapter position is used directly as the list index, with no loader offset.
                delegate?.userFollowClicked(pos, data[pos])
                // Re-enable the follow button after a short delay
                GlobalScope.launch(Dispatchers.Main) {
                    // The button comes back after 1000 ms whatever the delegate did, and runs on
                    // Main because it touches a view.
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

        /**
         * Every field is set on each call because holders are reused for other users.
         */
        fun bind(item: User) {
            usernameText.text = item.username ?: ""
            // Fills the meta format with the abbreviated fan count and the plural form of the fan
            // word chosen by the count as an Int.
            userMetaText.text = String.format(context.getString(R.string.feed_discover_user_meta), item.countFans.abbreviated(), context.resources.getQuantityString(R.plurals.fan, item.countFans.toInt()) ?: "0")

            // The match text is empty when match is zero or less.
            userMatchText.text = if (item.match > 0) String.format(context.getString(R.string.user_profile_music_match), item.match) else ""
            followActionButton.isSelected = item.isFollowed
            followActionButton.text = context.getString(if (item.isFollowed) R.string.unfollow else R.string.follow)

            userBadge.visibility = View.VISIBLE
            // The official badge takes precedence over the top-user badge, and a user with neither
            // has the badge hidden.
            if (item.isOfficial) {
                userBadge.setImageResource(R.drawable.user_badge_official_small)
            } else {
                if (item.isTopUser) {
                    userBadge.setImageResource(R.drawable.user_badge_top_small)
                } else {
                    userBadge.visibility = View.GONE
                }
            }

            // Avatars skip the disk cache, show a placeholder, crossfade in and are cropped to a
            // circle.
            GlideApp.with(context).load(item.profile?.urlAvatarImage).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(R.drawable.avatar_placeholder).transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder)).circleCrop().into(avatarImage)
            // The separator under the last user is hidden. With 5 users, position 4 has none.
            separatorBottom.visibility= if (adapterPosition == data.size - 1) View.GONE else View.VISIBLE
        }
    }

    inner class DiscoverUserLoaderViewHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * Replaces the whole list, leaves the loading state for good and redraws all rows. An empty
     * list leaves no rows.
     */
    fun setData(data: List<User>) {
        this.data.clear()
        this.data.addAll(data)
        isLoadingData = false
        notifyDataSetChanged()
    }

    fun updateUser(index: Int, user: User) {
        // The index serves as both the list index and the row position, and these agree once
        // setData has removed the loader.
        data[index] = user
        notifyItemChanged(index)
    }

}
