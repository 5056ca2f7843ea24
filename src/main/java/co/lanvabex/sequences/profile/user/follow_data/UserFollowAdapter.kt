/*
 * Shows a paged list of users, each with a follow button, plus an optional loader row at the end
 * that depends on a network loading state. The paged base adapter supplies the User items.
 * getItemCount adds one row for the loader, and getItemViewType picks the cell type for each
 * position; onCreateViewHolder and onBindViewHolder then inflate and fill the matching holder.
 * Callers must report loading progress through setLoadingState so the loader row is inserted,
 * removed or refreshed. Taps on a row or its follow button go to the delegate with the tapped
 * position and User.
 */
package co.lanvabex.sequences.profile.user.follow_data

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.abbreviated
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecyclePagedRecyclerAdapter
import co.lanvabex.managers.AppManager
import co.lanvabex.models.User
import co.lanvabex.models.global.NetworkLoadingState

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserFollowAdapter(private val context: Context,
                        private val viewModel: UserProfileFollowViewModel,
                        var delegate: UserItemDelegate? = null) : LifecyclePagedRecyclerAdapter<User, RecyclerView.ViewHolder>(
    USER_ITEM_DIFF) {
    /**
     * Both callbacks get the adapterPosition at tap time and the User that getItem returns for it.
     */
    interface UserItemDelegate {
        fun userSelected(userIdx: Int, user: User)
        fun userFollowClicked(userIdx: Int, user: User)
    }

    enum class UserCellType(var viewType: Int) {
        EMPTY(-1),
        LOADER(0),
        USER(1);

        companion object {
            /**
             * Looks up the value RecyclerView passes back to onCreateViewHolder; for example 0
             * gives LOADER, and an unknown value such as 5 falls back to EMPTY.
             */
            fun fromViewType(value: Int): UserCellType {
                return values().find { it.viewType == value } ?: EMPTY
            }
        }
    }

    private var networkLoadingState: NetworkLoadingState? = null
    /**
     * The loader row shows for any non-null state except LOADED, so it is hidden before the first
     * setLoadingState call and again once loading reports LOADED.
     */
    private val isLoadingRowVisible: Boolean
        get() = networkLoadingState != null && networkLoadingState != NetworkLoadingState.LOADED

    // region Recycler view adapter
    override fun getItemId(position: Int): Long {
        // Positions at or past the paged count belong to the loader row, which has no User, so the
        // position itself serves as its id.
        if (position >= super.getItemCount()) return position.toLong()
        val item = getItem(position) as User
        return item.generatedUUID
    }

    override fun getItemCount(): Int {
        // For example, 20 loaded users while loading give 21 rows, with the loader at position 20.
        return super.getItemCount() + if (isLoadingRowVisible) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        val loadingVisible = isLoadingRowVisible
        // itemCount includes the extra row here, so only the last position can be the loader.
        val isLoadingRow = loadingVisible && (position == itemCount - 1)
        if (isLoadingRow) {
            return UserCellType.LOADER.viewType
        }

        val item = getItem(position)
        return when {
            // A null item or a User with a blank id gets the empty cell.
            item?.id.isNullOrEmpty() -> UserCellType.EMPTY.viewType
            else -> UserCellType.USER.viewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // EmptyViewHolder has nothing to bind, and user binding is skipped while getItem returns
        // null.
        when (holder) {
            is DataLoadingViewHolder -> holder.bind(networkLoadingState)
            is UserViewHolder -> getItem(position)?.let { holder.bind(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (UserCellType.fromViewType(viewType)) {
            UserCellType.EMPTY -> {
                val emptyView = LayoutInflater.from(parent.context).inflate(R.layout.general_empty_data_item, parent, false)
                EmptyViewHolder(emptyView)
            }
            UserCellType.LOADER -> {
                val loaderView = LayoutInflater.from(parent.context).inflate(R.layout.feed_item_loading_data, parent, false)
                DataLoadingViewHolder(loaderView)
            }
            UserCellType.USER -> {
                val userView = LayoutInflater.from(parent.context).inflate(R.layout.fragment_user_follow_item_user, parent, false)
                UserViewHolder(userView)
            }
        }
    }
    // endregion

    // region Loading data updates
    fun setLoadingState(newLoadingState: NetworkLoadingState) {
        val oldState = networkLoadingState
        // Visibility is read before and after the assignment so the change can be reported as one
        // insert, remove or change notification.
        val previousState = this.isLoadingRowVisible
        this.networkLoadingState = newLoadingState
        val hasExtraRow = this.isLoadingRowVisible

        if (previousState != hasExtraRow) {
            when (hasExtraRow) {
                // super.getItemCount() excludes the loader, so it is exactly the loader row's
                // position.
                true -> notifyItemInserted(super.getItemCount())
                else -> notifyItemRemoved(super.getItemCount())
            }
        } else if (hasExtraRow && oldState != newLoadingState) {
            // The row stays visible but its state changed, for example from RUNNING to another
            // status, so it is rebound and the progress bar updates.
            notifyItemChanged(itemCount - 1)
        }
    }
    // endregion

    inner class EmptyViewHolder(emptyView: View) : RecyclerView.ViewHolder(emptyView)

    inner class DataLoadingViewHolder(loadingView: View) : RecyclerView.ViewHolder(loadingView) {
        private val loadingProgress: ProgressBar = loadingView.findViewById(R.id.loadingProgress)

        fun bind(networkState: NetworkLoadingState?) {
            // Only RUNNING shows the spinner; other states that keep the row visible leave it
            // blank.
            if (networkState != null && networkState.status === NetworkLoadingState.Status.RUNNING) {
                loadingProgress.visibility = View.VISIBLE
            } else {
                loadingProgress.visibility = View.GONE
            }
        }
    }

    inner class UserViewHolder(userView: View) : RecyclerView.ViewHolder(userView) {
        private val avatarImage: ImageView = userView.findViewById(R.id.avatarImage)
        private val userBadge: ImageView = userView.findViewById(R.id.userBadge)
        private val username: TextView = userView.findViewById(R.id.username)
        private val userMeta: TextView = userView.findViewById(R.id.userMeta)
        val userFollowButton: TextView = userView.findViewById(R.id.followUser)

        init {
            userFollowButton.setOnClickListener {
                // The item is looked up by the position at click time rather than kept from bind,
                // so a recycled holder reports its current user.
                val user = getItem(adapterPosition)
                if (user != null && user.id.isNotEmpty()) {
                    // The button stays disabled for 1000 ms after the delegate is notified.
                    userFollowButton.isEnabled = false
                    delegate?.userFollowClicked(adapterPosition, user)

                    // Re-enable the button after a short delay to avoid repeated taps
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(1000)

                        userFollowButton.isEnabled = true
                    }
                }
            }

            userView.setOnClickListener {
                val user = getItem(adapterPosition)
                // Tapping the signed-in user's own row does nothing.
                if (user != null && user.id.isNotEmpty() && user.id != AppManager.instance
                        .currentUserId) {
                    delegate?.userSelected(adapterPosition, user)
                }
            }
        }

        fun bind(item: User) {
            // The signed-in user cannot follow themselves, so the button is hidden on their row.
            userFollowButton.visibility = if (item.id == AppManager.instance
                    .currentUserId) View.GONE else View.VISIBLE
            // Avatars skip the disk cache and are cropped to a circle; the placeholder shows while
            // loading or when the URL is null.
            GlideApp.with(context)
                .load(item.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(avatarImage)

            // An official user gets the official badge even if also a top user.
            when {
                item.isOfficial -> userBadge.setImageResource(R.drawable.user_badge_official_small)
                item.isTopUser -> userBadge.setImageResource(R.drawable.user_badge_top_small)
                else -> userBadge.visibility = View.GONE
            }

            username.text = item.username ?: ""
            // The format receives the abbreviated fan count and the plural form of "fan" chosen by
            // that count converted to Int.
            userMeta.text = String.format(context.getString(R.string.feed_discover_user_meta),
                item.countFans.abbreviated(), context.resources.getQuantityString(R.plurals.fan,
                    item.countFans.toInt())
                    ?: "0")

            // isSelected drives the button's selected styling, and the text switches between
            // follow and unfollow.
            userFollowButton.isSelected = item.isFollowed
            userFollowButton.text = if (item.isFollowed) context.getString(R.string.unfollow) else context.getString(
                R.string.follow)
        }
    }

    companion object {
        private val USER_ITEM_DIFF = object : DiffUtil.ItemCallback<User>() {
            // Rows are matched by id, and content changes are found by User equality, so an edited
            // user with the same id is rebound in place.
            override fun areItemsTheSame(oldItem: User, newItem: User): Boolean {
                return (oldItem.id == newItem.id)
            }

            override fun areContentsTheSame(oldItem: User, newItem: User): Boolean {
                return oldItem == newItem
            }
        }
    }
}
