/*
 * Shows the current live session's listeners as round avatars in image views built in code. The
 * list is refreshed through the data observer registered at construction: it copies the listeners
 * into data, and both the count and bind read that copy. Taps go through the holder's stored user
 * to the delegate's userSelected.
 */
package co.lanvabex.sequences.global.player

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleRecyclerAdapter
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleViewHolder
import co.lanvabex.managers.music.LiveSessionSocketManager
import co.lanvabex.models.LiveUser
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade

/**
 * Lists the avatars of the listeners of the current live session; a tap selects the user.
 */
class PlayerLiveUsersAdapter(private val context: Context, internal var delegate: PlayerItemsAdapter.PlayerItemSelectionDelegate? = null) : LifecycleRecyclerAdapter<PlayerLiveUsersAdapter.PlayerLiveUserViewHolder>() {

    private val displayMetrics = context.resources.displayMetrics

    // The listeners as of the last change handed to the list: the session's listeners change on the socket's threads
    private var data: List<LiveUser> = listOf()

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Only notifyDataSetChanged reaches onChanged; item-range notifications leave the
                // copy as it was. No session or no listeners gives an empty list.
                data = LiveSessionSocketManager.instance.currentSession?.liveListeners?.toList() ?: listOf()
            }
        })
    }

    override fun getItemCount() = data.count()

    override fun onBindViewHolder(holder: PlayerLiveUserViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerLiveUserViewHolder {
        // Sizes are dp turned into pixels. At density 2.0, for example, the avatar is 80 px square
        // with 8 px margins on every side.
        val size = (40 * displayMetrics.density).toInt()
        val margin = (4 * displayMetrics.density).toInt()
        val avatarView = ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) }
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return PlayerLiveUserViewHolder(avatarView)
    }

    inner class PlayerLiveUserViewHolder(private val avatarView: ImageView) : LifecycleViewHolder(avatarView) {
        /**
         * Stored so the one click listener created in init reports the user bound last.
         */
        private var liveUser: LiveUser? = null

        init {
            itemView.setOnClickListener {
                liveUser?.let { delegate?.userSelected(it.user) }
            }
        }

        fun bind(liveUser: LiveUser) {
            this.liveUser = liveUser
            avatarView.contentDescription = liveUser.user.username

            // Loading into the view replaces any earlier Glide request for it when the row is
            // recycled; circleCrop makes the square view show a round avatar.
            GlideApp.with(context)
                    .load(liveUser.user.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop()
                    .into(avatarView)
        }
    }
}
