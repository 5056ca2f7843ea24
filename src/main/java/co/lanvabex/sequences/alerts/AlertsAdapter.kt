/*
 * Feeds a RecyclerView with paged Alert items, picking one of three row layouts from each alert's
 * type and appending one extra status row while a load state other than LOADED is set.
 * getItemCount, getItemViewType and getItemId all treat the position just past the paged items as
 * that status row whenever isLoadingRowVisible is true. setLoadingState is the only place that
 * changes this state and reports the added, removed or changed row to the RecyclerView. Every
 * alert holder first runs the shared base bind that tints recent, unpreviewed alerts, then loads
 * the avatar through Glide, sets a badge and builds a description with the username colored.
 */
package co.lanvabex.sequences.alerts

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.GlideRequests
import co.lanvabex.global.extensions.timePassed
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecyclePagedRecyclerAdapter
import co.lanvabex.models.Alert
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.Playlist
import co.lanvabex.models.User
import co.lanvabex.models.global.NetworkLoadingState
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestOptions
import java.util.Date

/**
 * The optional delegate receives row clicks; viewModel is kept only as a constructor property
 * here. Paged list diffs use ALERT_ITEM_DIFF from the companion object.
 */
class AlertsAdapter(
        private val context: Context,
        private val viewModel: AlertsViewModel,
        var delegate: AlertsItemDelegate? = null) : LifecyclePagedRecyclerAdapter<Alert, RecyclerView.ViewHolder>(ALERT_ITEM_DIFF) {

    /**
     * Read once so PlaylistViewHolder can turn its 10dp corner radius into pixels.
     */
    private val displayMetrics: DisplayMetrics = context.resources.displayMetrics

    /**
     * Null until setLoadingState is first called, so no status row is shown before then.
     */
    private var networkLoadingState: NetworkLoadingState? = null

    /**
     * True for any non-null state other than LOADED; this single test decides whether the extra
     * row exists in the count, view type and notifications.
     */
    private fun isLoadingRowVisible(): Boolean {
        return networkLoadingState != null && networkLoadingState != NetworkLoadingState.LOADED
    }

    /**
     * Made public so the holders' click listeners can read the alert at their position; a null
     * result is handled by every caller in this class.
     */
    public override fun getItem(position: Int): Alert? {
        return super.getItem(position)
    }

    override fun getItemCount(): Int {
        // The status row is counted after the paged items. For example, 20 alerts with a RUNNING
        // state give 21 rows.
        return super.getItemCount() + if (isLoadingRowVisible()) 1 else 0
    }

    override fun getItemId(position: Int): Long {
        // Positions past the paged items can only be the status row, which has no Alert, so its
        // position is used as its id.
        if (position >= super.getItemCount()) return position.toLong()
        return (getItem(position) as Alert).generatedUUID
    }

    override fun getItemViewType(position: Int): Int {
        // Checked before getItem because the last position has no Alert while the status row is
        // shown.
        if (isLoadingRowVisible() && position == itemCount - 1)
            return AlertCellType.LOADER.viewType

        val alert = getItem(position)

        if (alert != null) {
            // Two alert types map to each layout; any other type falls through to the default
            // below.
            when (Alert.AlertType.from(alert.type)) {
                Alert.AlertType.PLAYLIST_FOLLOW,
                Alert.AlertType.PLAYLIST_SOCIAL_JOIN -> {
                    return AlertCellType.ALERT_PLAYLIST.viewType
                }
                Alert.AlertType.FRIEND_JOIN,
                Alert.AlertType.FAN_FOLLOW -> {
                    return AlertCellType.ALERT_USER.viewType
                }
                Alert.AlertType.POST_LIKE,
                Alert.AlertType.POST_COMMENT -> {
                    return AlertCellType.ALERT_POST.viewType
                }
                else -> {
                }
            }
        }

        // Zero equals LOADER's viewType, so a null alert or an unmatched type is given a
        // status-row holder by onCreateViewHolder.
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DataLoadingViewHolder -> {
                // The status row reads the adapter's current state rather than a list item.
                holder.bind(networkLoadingState)
            }
            else -> {
                val alert = getItem(position)
                // Alert holders are bound only with a non-null alert. A status-row holder created
                // for an unmatched type takes the first branch instead.
                if (alert != null && holder is AlertBaseViewHolder) {
                    holder.bind(alert)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // fromViewType maps unknown numbers to LOADER, so this when always returns a holder.
        return when (AlertCellType.fromViewType(viewType)) {
            AlertCellType.LOADER -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.feed_item_loading_data, parent, false)

                DataLoadingViewHolder(view)
            }
            AlertCellType.ALERT_POST -> {
                PostViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_alerts_item_post, parent, false))
            }
            AlertCellType.ALERT_PLAYLIST -> {
                PlaylistViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_alerts_item_playlist, parent, false))
            }
            AlertCellType.ALERT_USER -> {
                UserViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_alerts_item_user, parent, false))
            }
        }
    }

    /**
     * Compares row visibility before and after the change so that exactly one notification matches
     * the row count. With 20 alerts, null to RUNNING inserts position 20, RUNNING to LOADED
     * removes position 20, and RUNNING to another non-LOADED state changes position 20.
     */
    fun setLoadingState(loadingState: NetworkLoadingState) {
        val previousState = networkLoadingState
        val hadExtraRow = isLoadingRowVisible()
        networkLoadingState = loadingState
        val hasExtraRow = isLoadingRowVisible()

        if (hadExtraRow != hasExtraRow) {
            // super.getItemCount() excludes the status row, so it is the status row's position
            // both before removal and after insertion.
            if (hadExtraRow) notifyItemRemoved(super.getItemCount())
            else notifyItemInserted(super.getItemCount())
        } else if (hasExtraRow && previousState != loadingState) {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * The viewType numbers are what getItemViewType returns and onCreateViewHolder decodes; LOADER
     * must stay 0 to match the default in getItemViewType.
     */
    enum class AlertCellType(var viewType: Int) {
        LOADER(0),
        ALERT_PLAYLIST(1),
        ALERT_USER(2),
        ALERT_POST(3);

        companion object {
            fun fromViewType(viewType: Int): AlertCellType {
                // Linear search over the four constants; any unmatched number becomes LOADER.
                return AlertCellType.values().find { it.viewType == viewType } ?: LOADER
            }
        }
    }

    /**
     * Inner so the holders can reach the adapter's context, delegate, getItem and displayMetrics.
     */
    abstract inner class AlertBaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Subclasses call this first so the background is set before their own fields. Both
         * branches set a color because recycled rows would otherwise keep the previous alert's
         * tint.
         */
        open fun bind(item: Alert) {
            // 259200000 ms is 3 × 24 × 60 × 60 × 1000, three days before now.
            val threeDaysAgo = Date(System.currentTimeMillis() - 259200000)

            // Highlighted only while both hold: newer than three days and timestampPreviewed still
            // null.
            if (item.timestamp.after(threeDaysAgo) && item.timestampPreviewed == null) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorVeryLightGray))
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT)
            }
        }

    }

    /**
     * Binds playlist alerts: avatar, badge, a cover from the playlist's first track cover, and a
     * description that contains the playlist title.
     */
    inner class PlaylistViewHolder(view: View) : AlertBaseViewHolder(view) {
        private val avatarImage: ImageView = view.findViewById(R.id.avatarImage)
        private val userBadge: ImageView = view.findViewById(R.id.userBadge)
        private val alertDescription: TextView = view.findViewById(R.id.alertDescription)
        private val alertTime: TextView = view.findViewById(R.id.alertTime)
        private val dataCover: ImageView = view.findViewById(R.id.dataCover)

        init {
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, so it reflects moves since
                // binding. Clicks on positions without a loaded alert are ignored.
                val alert = getItem(adapterPosition) ?: return@setOnClickListener
                delegate?.alertClicked(adapterPosition, alert)
            }
        }

        override fun bind(item: Alert) {
            super.bind(item)

            val requestManager: GlideRequests = GlideApp.with(context)

            // Avatar loads skip the disk cache, show a placeholder until ready, cross-fade in, and
            // are cropped to a circle.
            requestManager
                    .load(item.user?.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop().into(avatarImage)

            // Center-crop first, then round the corners by 10dp converted to pixels. With density
            // 2.0 that is 20 px.
            val glideRequestOptions = RequestOptions()
                    .transform(CenterCrop(), RoundedCorners((10 * displayMetrics.density).toInt()))

            if (item.data != null) {
                // The cast allows null, so an alert with data but no generated playlist skips the
                // cover load here.
                val playlist = item.generatedData as Playlist?

                if (playlist != null) {
                    val trackCovers = playlist.trackCovers

                    // An empty or null cover list falls back to the same rounded primary
                    // background used as the placeholder.
                    if (trackCovers != null && trackCovers.isNotEmpty()) {
                        GlideApp.with(context).load(trackCovers[0])
                                .placeholder(R.drawable.background_radius_5dp_primary)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .transition(withCrossFade(Utilities.glideCrossfadeBuilder))
                                .apply(glideRequestOptions)
                                .into(dataCover)
                    } else {
                        GlideApp.with(context).load(R.drawable.background_radius_5dp_primary)
                                .placeholder(R.drawable.background_radius_5dp_primary)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .transition(withCrossFade(Utilities.glideCrossfadeBuilder))
                                .apply(glideRequestOptions)
                                .into(dataCover)
                    }
                }

            } else {
                // With no data at all, the cover shows the plain placeholder drawable, so a
                // recycled row does not keep an old cover.
                GlideApp.with(context).load(R.drawable.background_radius_5dp_primary)
                        .placeholder(R.drawable.background_radius_5dp_primary)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transition(withCrossFade(Utilities.glideCrossfadeBuilder))
                        .apply(glideRequestOptions)
                        .into(dataCover)
            }

            // Reset to visible first because the else branch hides the badge and holders are
            // reused. The official badge takes precedence over the top-user badge.
            userBadge.visibility = View.VISIBLE
            when {
                item.user?.isOfficial == true -> {
                    userBadge.setImageResource(R.drawable.user_badge_official_small)
                }
                item.user?.isTopUser == true -> {
                    userBadge.setImageResource(R.drawable.user_badge_top_small)
                }
                else -> {
                    userBadge.visibility = View.GONE
                }
            }

            val alertType = Alert.AlertType.from(item.type)
            // Missing user or playlist values become empty strings so the format call and span
            // always get text.
            val username = item.user?.username ?: ""
            val title = (item.generatedData as Playlist?)?.title ?: ""

            // getTypeMeta supplies a format string that takes the username and then the title as
            // arguments.
            val alertTypeMeta = String.format(alertType.getTypeMeta(context), username, title)
            val formattedMeta = SpannableString(alertTypeMeta)

            // Colors only the first occurrence of the username in the formatted text, from its
            // index to index plus its length. An empty username gives a zero-length span.
            formattedMeta.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                    alertTypeMeta.indexOf(username), alertTypeMeta.indexOf(username) + username.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            alertDescription.text = formattedMeta
            alertTime.text = item.timestamp.timePassed(context)
        }
    }

    /**
     * Binds post alerts: avatar, badge and a description naming the kind of post. The row click
     * listener is built from this holder.
     */
    inner class PostViewHolder(view: View) : AlertBaseViewHolder(view) {
        private val avatarImage: ImageView = view.findViewById(R.id.avatarImage)
        private val userBadge: ImageView = view.findViewById(R.id.userBadge)
        private val alertDescription: TextView = view.findViewById(R.id.alertDescription)
        private val alertTime: TextView = view.findViewById(R.id.alertTime)
        /**
         * Keeps a reference to the enclosing adapter on the holder, with internal visibility.
         */
        internal val adapter: AlertsAdapter = this@AlertsAdapter

        init {
            itemView.setOnClickListener(AlertsAdapterPostViewHolderClosure(this))
        }

        override fun bind(item: Alert) {
            super.bind(item)

            val requestManager: GlideRequests = GlideApp.with(context)

            requestManager
                    .load(item.user?.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop().into(avatarImage)

            userBadge.visibility = View.VISIBLE
            when {
                item.user?.isOfficial == true -> {
                    userBadge.setImageResource(R.drawable.user_badge_official_small)
                }
                item.user?.isTopUser == true -> {
                    userBadge.setImageResource(R.drawable.user_badge_top_small)
                }
                else -> {
                    userBadge.visibility = View.GONE
                }
            }

            val alertType = Alert.AlertType.from(item.type)

            val username = item.user?.username ?: ""

            // The post's type string is mapped to FeedPostDataType, and EMPTY is used when the
            // alert carries no FeedPost. The name shown for it is chosen by the alert type.
            val postTypeName = alertType.getPostTypeName(context, (item.generatedData as FeedPost?)?.let { FeedPostDataType.from(it.type) } ?: FeedPostDataType.EMPTY)

            // This format takes the username and then the post type name.
            val alertTypeMeta = String.format(alertType.getTypeMeta(context), username, postTypeName)
            val formattedMeta = SpannableString(alertTypeMeta)

            formattedMeta.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                    alertTypeMeta.indexOf(username), alertTypeMeta.indexOf(username) + username.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            alertDescription.text = formattedMeta
            alertTime.text = item.timestamp.timePassed(context)
        }
    }

    /**
     * Binds user alerts: avatar, badge, a username-only description and a follow toggle. The
     * follow button and the whole row get separate click listeners built from this holder.
     */
    inner class UserViewHolder(view: View) : AlertBaseViewHolder(view) {
        private val avatarImage: ImageView = view.findViewById(R.id.avatarImage)
        private val userBadge: ImageView = view.findViewById(R.id.userBadge)
        private val alertDescription: TextView = view.findViewById(R.id.alertDescription)
        private val alertTime: TextView = view.findViewById(R.id.alertTime)
        /**
         * Not private, so code outside this holder can read the follow button.
         */
        val followUser: TextView = view.findViewById(R.id.followUser)
        internal val adapter: AlertsAdapter = this@AlertsAdapter

        init {
            followUser.setOnClickListener(AlertsAdapterUserViewHolderClosure(this))
            itemView.setOnClickListener(AlertsAdapterUserViewHolderClosure2(this))
        }

        override fun bind(item: Alert) {
            super.bind(item)

            val requestManager: GlideRequests = GlideApp.with(context)

            requestManager
                    .load(item.user?.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop().into(avatarImage)

            userBadge.visibility = View.VISIBLE
            when {
                item.user?.isOfficial == true -> {
                    userBadge.setImageResource(R.drawable.user_badge_official_small)
                }
                item.user?.isTopUser == true -> {
                    userBadge.setImageResource(R.drawable.user_badge_top_small)
                }
                else -> {
                    userBadge.visibility = View.GONE
                }
            }

            val alertType = Alert.AlertType.from(item.type)
            val username = item.user?.username ?: ""

            // The user layouts take only the username as a format argument.
            val alertTypeMeta = String.format(alertType.getTypeMeta(context), username)
            val formattedMeta = SpannableString(alertTypeMeta)

            formattedMeta.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                    alertTypeMeta.indexOf(username), alertTypeMeta.indexOf(username) + username.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            alertDescription.text = formattedMeta
            alertTime.text = item.timestamp.timePassed(context)

            // Selected state and label both follow isFollowed, so a null user shows the unselected
            // "follow" state.
            followUser.isSelected = item.user?.isFollowed == true
            followUser.text = context.getString(if (item.user?.isFollowed == true) R.string.unfollow else R.string.follow)
        }
    }

    /**
     * Holder for the status row. It stays in the list for any non-LOADED state, but the spinner
     * shows only while the state's status is RUNNING.
     */
    inner class DataLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val loadingProgress: ProgressBar = view.findViewById(R.id.loadingProgress)

        fun bind(loadingState: NetworkLoadingState?) {
            // A null state or any status other than RUNNING hides the spinner while leaving the
            // row in place.
            if (loadingState != null && loadingState.status == NetworkLoadingState.Status.RUNNING) {
                loadingProgress.visibility = View.VISIBLE
            } else {
                loadingProgress.visibility = View.GONE
            }
        }
    }

    /**
     * Implemented by the screen that owns this adapter. alertClicked receives the clicked adapter
     * position and its alert.
     */
    interface AlertsItemDelegate {
        fun userFollowClicked(userIdx: Int, user: User)
        fun alertClicked(position: Int, alert: Alert)
    }

    companion object {
        /**
         * Two alerts count as the same row when their ids match. Contents are compared with
         * equals, so any differing property triggers a rebind.
         */
        private val ALERT_ITEM_DIFF = object : DiffUtil.ItemCallback<Alert>() {
            override fun areItemsTheSame(oldItem: Alert, newItem: Alert): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Alert, newItem: Alert): Boolean {
                return oldItem == newItem
            }
        }
    }
}
