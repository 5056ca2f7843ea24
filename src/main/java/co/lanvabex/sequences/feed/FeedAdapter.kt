/*
 * Turns a paged list of FeedPost into RecyclerView rows, picking a layout and view holder for each
 * post type and adding placeholder or pagination rows based on a network loading state.
 * getItemViewType maps each position to a FeedPostDataType view type, sometimes switching to a
 * variant based on the post's data or on location permission. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands each holder either its post or the loading state.
 * setLoadingState is the only place that writes networkLoadingState, and it sends the notify calls
 * that keep RecyclerView in step with getItemCount. Around-me map holders are collected so that
 * onDestroy can cancel their snapshots and end their lifecycles.
 */
package co.lanvabex.sequences.feed

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import co.lanvabex.R
import co.lanvabex.global.utilities.lifecycle_adapter.LifecyclePagedRecyclerAdapter
import co.lanvabex.managers.PermissionManager
import co.lanvabex.models.Chart
import co.lanvabex.models.FeedPost
import co.lanvabex.models.FeedPostDataType
import co.lanvabex.models.PanelContentAd
import co.lanvabex.models.global.NetworkLoadingState
import co.lanvabex.sequences.feed.view_holders.BaseFeedItemViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedAroundMePermissionViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedAroundMeViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedChartViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedChartWithCoverViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedDiscoverUsersViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedEmotionTagViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedFeelLikeViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedJust4MeViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedLikedTrackViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedLiveUserViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedPanelAdViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedPanelMusicViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedPlayedPlaylistViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedPlayedTrackViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedPlaylistViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedStoriesViewHolder
import co.lanvabex.sequences.feed.view_holders.FeedTopTracksViewHolder

/**
 * The delegate is a var, but each holder receives the value it had when the holder was created, so
 * reassigning it does not reach holders that already exist.
 */
class FeedAdapter(
    private val context: Context,
    private val inflater: LayoutInflater,
    private val viewModel: FeedViewModel,
    var delegate: FeedItemDelegate? = null
): LifecyclePagedRecyclerAdapter<FeedPost, RecyclerView.ViewHolder>(FEEDPOST_ITEM_DIFF){

    /**
     * Null means no state has been set, and LOADED also hides the extra row. FIRSTLOAD replaces
     * the whole list with three placeholders, and any other state adds one pagination row after
     * the posts.
     */
    private var networkLoadingState: NetworkLoadingState? = null

    // Around-me view holders created by this adapter, walked over in onDestroy.
    private var mapHolders: MutableList<FeedAroundMeViewHolder> = mutableListOf()

    /**
     * This is true for every non-null state except LOADED, so it is also true during FIRSTLOAD.
     * Callers that need to treat FIRSTLOAD differently must check for it first.
     */
    private fun isLoadingRowVisible() : Boolean {
        return networkLoadingState != null && networkLoadingState != NetworkLoadingState.LOADED
    }

    /**
     * Worked example with 20 posts in the paged list: FIRSTLOAD gives 3 whatever the posts are,
     * another non-LOADED state gives 21, and LOADED or null gives 20.
     */
    override fun getItemCount(): Int {
        val superCount = super.getItemCount()

        val loadingState = networkLoadingState
        return when {
            // This case must come before isLoadingRowVisible, which is also true for FIRSTLOAD and
            // would otherwise give superCount + 1.
            loadingState != null && loadingState == NetworkLoadingState.FIRSTLOAD -> 3 // Showing 3 placeholders
            isLoadingRowVisible() -> superCount + 1
            else -> superCount
        }
    }

    /**
     * The size comes from the view model's live data, not from the adapter's own list. A null
     * value falls back to 0 through the elvis, so every position then returns itself as its id.
     * Placeholder and loading rows past the end of the list also get their position as their id,
     * while real posts use generatedUUID.
     */
    override fun getItemId(position: Int): Long {
        if (viewModel.feedPostsLiveData.value?.size == 0 || position >= viewModel.feedPostsLiveData.value?.size ?: 0){
            return position.toLong()
        }

        val item = getItem(position) as FeedPost
        return item.generatedUUID
    }

    override fun getItemViewType(position: Int): Int {

        // Check if we're showing loading state and are on the last position
        if (isLoadingRowVisible()){
            // During FIRSTLOAD every position is a placeholder. Otherwise only the last position
            // is the pagination row; for example, with 20 posts the row is at position 20.
            if (networkLoadingState == NetworkLoadingState.FIRSTLOAD){
                // First load loading state. Show placeholders
                return FeedPostDataType.DUMMY.viewType
            }else if (position == itemCount - 1){
                // Pagination loading state. Show a row at the bottom.
                return FeedPostDataType.LOADING_DATA.viewType
            }
        }

        // Get the item
        val post = getItem(position) ?: return FeedPostDataType.EMPTY.viewType

        // Get the viewType
        var viewType = FeedPostDataType.from(post.type).viewType

        // Check if we should handle some item types differently based on context.
        when(FeedPostDataType.fromViewType(viewType)){
            // A chart whose coverUrl is neither null nor empty uses the full-cover layout instead.
            FeedPostDataType.CHART -> {
                val chart = post.generatedData as Chart?
                if (chart != null && chart.coverUrl.isNullOrEmpty().not()) {
                    return FeedPostDataType.CHART_WITH_COVER.viewType
                }
            }
            // Permission is checked each time a type is requested, so the same post can map to the
            // prompt row or to the map row depending on the current location permission.
            FeedPostDataType.AROUND_ME -> {
                if (PermissionManager.instance.hasPermission(PermissionManager.PermissionType.LOCATION).not()) {
                    return FeedPostDataType.AROUND_ME_LOCATION_PERMISSION.viewType
                }
            }
            // The clear variant is chosen by comparing the ad's type string with AdType.CLEAR's
            // typeName.
            FeedPostDataType.PANEL_CONTENT_AD -> {
                val panelContentAd = post.generatedData as PanelContentAd?
                if (panelContentAd != null && panelContentAd.type == PanelContentAd.AdType.CLEAR.typeName) {
                    return FeedPostDataType.PANEL_CONTENT_AD_TYPE_CLEAR.viewType
                }
            }
            else -> {
                // The default
            }
        }

        // Return the viewType
        return viewType

    }

    /**
     * Placeholder and empty holders are not bound to anything. A null post at a feed position is
     * skipped, so the holder keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DataLoadingViewHolder){
            holder.bind(networkLoadingState)
        } else if (holder is BaseFeedItemViewHolder){
            val post = getItem(position)
            if (post != null){
                holder.bind(post)
            }
        }
    }

    /**
     * Each layout is inflated with attachToRoot false, because RecyclerView attaches the view
     * itself. The two panel-ad types share one holder class but use different layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Get the view type
        val dataType = FeedPostDataType.fromViewType(viewType)

        // Get the viewHolder.
        return when (dataType) {
            FeedPostDataType.DUMMY -> {
                val view = inflater.inflate(R.layout.feed_item_loading_placeholder, parent, false)
                DummyViewHolder(view)
            }
            FeedPostDataType.LOADING_DATA -> {
                val view = inflater.inflate(R.layout.feed_item_loading_data, parent, false)
                DataLoadingViewHolder(view)
            }
            FeedPostDataType.STORIES -> {
                val view = inflater.inflate(R.layout.feed_item_stories, parent, false)
                FeedStoriesViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.PANEL_CONTENT_AD -> {
                val view = inflater.inflate(R.layout.feed_item_panel_ad, parent, false)
                FeedPanelAdViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.PANEL_CONTENT_AD_TYPE_CLEAR -> {
                val view = inflater.inflate(R.layout.feed_item_panel_ad_clear, parent, false)
                FeedPanelAdViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.PANEL_CONTENT_MUSIC -> {
                val view = inflater.inflate(R.layout.feed_item_panel_music, parent, false)
                FeedPanelMusicViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.PLAYLIST -> {
                val view = inflater.inflate(R.layout.feed_item_playlist, parent, false)
                FeedPlaylistViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.LIVE_USER -> {
                val view = inflater.inflate(R.layout.feed_item_live_user, parent, false)
                FeedLiveUserViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.CHART -> {
                val view = inflater.inflate(R.layout.feed_item_chart, parent, false)
                FeedChartViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.CHART_WITH_COVER -> {
                val view = inflater.inflate(R.layout.feed_item_chart_full, parent, false)
                FeedChartWithCoverViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.EMOTION_TAG -> {
                val view = inflater.inflate(R.layout.feed_item_emotion_tag, parent, false)
                FeedEmotionTagViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.AROUND_ME_LOCATION_PERMISSION -> {
                val view = inflater.inflate(R.layout.feed_item_around_me_permissions, parent, false)
                FeedAroundMePermissionViewHolder(view, context, viewModel, delegate)
            }
            // getItemViewType normally sends AROUND_ME here only when permission is granted. The
            // second check covers permission being revoked between that call and this one, and it
            // returns the prompt holder, which is not tracked.
            FeedPostDataType.AROUND_ME -> {
                if (PermissionManager.instance.hasPermission(PermissionManager.PermissionType.LOCATION).not()) {
                     val view = inflater.inflate(R.layout.feed_item_around_me_permissions, parent, false)
                     FeedAroundMePermissionViewHolder(view, context, viewModel, delegate)
                } else {
                    // Keep a reference to every map holder created here.
                    mapHolders.add(FeedAroundMeViewHolder(
                        inflater.inflate(R.layout.feed_item_around_me, parent, false),
                        context,
                        viewModel,
                        delegate
                    ))
                    // This returns the holder that was just added. The list is never cleared here,
                    // so it grows with every map holder created over the adapter's life.
                    mapHolders.last()
                }
            }
            FeedPostDataType.FEEL_LIKE -> {
                val view = inflater.inflate(R.layout.feed_item_feel_like, parent, false)
                FeedFeelLikeViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.DISCOVER_USERS -> {
                val view = inflater.inflate(R.layout.feed_item_discover_users, parent, false)
                FeedDiscoverUsersViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.TOP_TRACKS -> {
                val view = inflater.inflate(R.layout.feed_item_top_tracks, parent, false)
                FeedTopTracksViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.RECENTLY_PLAYED_TRACK -> {
                val view = inflater.inflate(R.layout.feed_item_played_track, parent, false)
                FeedPlayedTrackViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.TRACK_LIKE -> {
                val view = inflater.inflate(R.layout.feed_item_liked_track, parent, false)
                FeedLikedTrackViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.RECENTLY_PLAYED_PLAYLIST -> {
                val view = inflater.inflate(R.layout.feed_item_played_playlist, parent, false)
                FeedPlayedPlaylistViewHolder(view, context, viewModel, delegate)
            }
            FeedPostDataType.JUST_4_ME -> {
                val view = inflater.inflate(R.layout.feed_item_just_4_me, parent, false)
                FeedJust4MeViewHolder(view, context, viewModel, delegate)
            }
            else -> {
                // This fallback handles every type without its own branch, including EMPTY, which
                // getItemViewType returns for a null post.
                val view = inflater.inflate(R.layout.feed_item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    // View holder definitions.
    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Used for the placeholders
    inner class DummyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The view's background must be an AnimationDrawable, or the cast in init throws when the
         * placeholder is created.
         */
        private val containerGradient: ConstraintLayout = view.findViewById(R.id.containerGradient)

        /**
         * The gradient animation starts once when the holder is created, fading in over 10 ms and
         * out over 700 ms between frames.
         */
        init {
            val animation = containerGradient.background as AnimationDrawable
            animation.setEnterFadeDuration(10)
            animation.setExitFadeDuration(700)
            animation.start()
        }
    }

    // Used for the pagination
    inner class DataLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view){
        private val loadingProgress: ProgressBar = view.findViewById(R.id.loadingProgress)

        /**
         * The row stays in the list for any visible state, but the spinner shows only while the
         * status is RUNNING.
         */
        fun bind(loadingState: NetworkLoadingState?){
            if (loadingState != null && loadingState.status == NetworkLoadingState.Status.RUNNING) {
                loadingProgress.visibility = View.VISIBLE
            } else {
                loadingProgress.visibility = View.GONE
            }
        }
    }

    /**
     * The snapshotter is cancelled only on holders whose snapshot has loaded, while
     * destroyLifecycle runs on every tracked holder. Because mapHolders is not emptied, a second
     * call repeats both steps on the same holders.
     */
    fun onDestroy(){
        mapHolders.map { holder ->
            if (holder.isSnapshotLoaded) holder.mapSnapshotter.cancel()
            holder.destroyLifecycle()
        }
    }

    /**
     * Worked example with 20 posts: moving from a visible non-LOADED state to LOADED calls
     * notifyItemRemoved(20). Moving from LOADED to a visible state calls notifyItemInserted(20).
     * Moving from one visible state to another calls notifyItemChanged(20), which rebinds the row
     * with the new status.
     */
    fun setLoadingState(loadingState: NetworkLoadingState){
        val previousState = networkLoadingState
        // This must be read before the assignment below, because it compares the row's visibility
        // before and after the change.
        val hadItems = isLoadingRowVisible()

        networkLoadingState = loadingState
        val hasItems = isLoadingRowVisible()

        // Entering FIRSTLOAD changes the count to exactly 3 placeholders, which cannot be
        // expressed as a single insert or remove, so the whole list is refreshed.
        if (loadingState == NetworkLoadingState.FIRSTLOAD) {
            notifyDataSetChanged()
        } else {
            // Leaving FIRSTLOAD also refreshes everything. The row check below still runs
            // afterwards; for example, FIRSTLOAD to LOADED also sends a removal at the position
            // just past the posts.
            if (previousState == NetworkLoadingState.FIRSTLOAD) {
                notifyDataSetChanged()
            }

            if (hadItems != hasItems) {
                if (hadItems) {
                    // There's no row, remove the item.
                    notifyItemRemoved(super.getItemCount())
                } else {
                    // New row was added.
                    notifyItemInserted(super.getItemCount())
                }
            } else if (hasItems && previousState != loadingState) {
                // Only update row if it's sill visible and the state has changed.
                notifyItemChanged(itemCount - 1)
            }
        }
    }

    /**
     * These are the feed-wide callbacks, combined with the stories, discover-users and
     * location-permission delegates, so a single object can serve every holder this adapter
     * creates.
     */
    interface FeedItemDelegate:
        FeedAroundMePermissionViewHolder.FeedAroundMePermissionDelegate,
        FeedStoriesViewHolder.FeedStoriesDelegate,
        FeedDiscoverUsersViewHolder.FeedDiscoverUsersDelegate
    {
        fun setProgressLoaderVisible(visible: Boolean)
        // Each item callback receives the adapter position and the post, and its sharedElements
        // argument may be null.
        fun itemSelected(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?)
        fun itemCommentsClicked(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?)
        fun itemActionClicked(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?)
        fun itemShareClicked(position: Int, post: FeedPost, sharedElements: Map<String, Pair<String, View>>?)
    }

    companion object {
        /**
         * Two posts count as the same item only when both id and variation match. A change of
         * variation is therefore handled as a removal plus an insertion rather than an in-place
         * update, and contents are compared with FeedPost's equals.
         */
        private val FEEDPOST_ITEM_DIFF = object : DiffUtil.ItemCallback<FeedPost>() {
            override fun areItemsTheSame(oldItem: FeedPost, newItem: FeedPost): Boolean {
                return (oldItem.id == newItem.id) && (oldItem.variation == newItem.variation)
            }

            override fun areContentsTheSame(oldItem: FeedPost, newItem: FeedPost): Boolean {
                return oldItem == newItem
            }
        }
    }
}
