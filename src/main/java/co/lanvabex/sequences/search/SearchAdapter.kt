/*
 * Drives a RecyclerView of search results that switches between a music layout (an optional
 * playlist strip row followed by tracks from several providers) and a user layout. Callers push
 * new state through the setters, and each setter calls notifyDataSetChanged. getDataOffset decides
 * how many leading rows come before the results. getItemCount, getItemViewType, onBindViewHolder
 * and the click handlers all subtract that same offset to turn a row position into a list index.
 * When there is nothing to list, a single loader or no-results row fills the view.
 */
package co.lanvabex.sequences.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.managers.music.MusicProviderInterface
import co.lanvabex.models.PlaylistMeta
import co.lanvabex.models.Track
import co.lanvabex.models.User

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.Pair
import kotlin.math.max

/**
 * The inner view holders read flattenedData, userResults and delegate directly from this adapter,
 * so their clicks always act on the adapter's current lists.
 */
class SearchAdapter(private val context: Context, var delegate: SearchResultActionDelegate? = null):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each constant carries the integer RecyclerView uses as a view type: getItemViewType returns
     * these numbers and onCreateViewHolder maps them back through fromViewType.
     */
    enum class SearchCellType(var viewType: Int) {
        LOADER(0),
        TRACK(1),
        PLAYLIST_RESULTS(2),
        USER(3),
        OFFICIAL_USERS(4),
        NO_RESUTLS(5);

        companion object {
            /**
             * An unknown number falls back to LOADER instead of throwing.
             */
            fun fromViewType(viewType: Int): SearchCellType {
                return values().firstOrNull { it.viewType == viewType } ?: LOADER
            }
        }
    }

    /**
     * Extends the playlist delegate so one object can serve both this adapter and the nested
     * playlist strip adapter.
     */
    interface SearchResultActionDelegate: SearchPlaylistsResultsAdapter.PlaylistResultActionDelegate {
        fun onTrackResultClicked(provider: MusicProviderInterface, track: Track)
        fun onAddToPlaylistClicked(provider: MusicProviderInterface, track: Track)
        fun onUserClicked(position: Int, user: User, userList: List<User>? = null)
        fun onUserFollowClicked(position: Int, user: User)
    }

    private var isSearching: Boolean = false

    /**
     * Read once at construction and used to convert the track cover corner radius from dp to
     * pixels.
     */
    private val displayMetrics = context.resources.displayMetrics

    // search data
    private val flattenedData: MutableList<Pair<MusicProviderInterface, Track>> = mutableListOf()
    /**
     * Keeps the provider-to-tracks map last given to setResultData. getItemViewType tests it for
     * emptiness, while the rows themselves are drawn from flattenedData.
     */
    private var data: MutableMap<MusicProviderInterface, List<Track>> = mutableMapOf()
    private var playlistData: MutableList<PlaylistMeta> = mutableListOf()

    internal var userResults: List<User> = listOf()

    private var searchType: SearchViewModel.SearchType = SearchViewModel.SearchType.MUSIC

    inner class SearchNoResultsViewHolder(view: View): RecyclerView.ViewHolder(view)
    inner class SearchLoaderViewHolder(view: View): RecyclerView.ViewHolder(view)
    inner class SearchUserViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val avatarImage = view.findViewById<ImageView>(R.id.userAvatar)
        private val usernameText = view.findViewById<TextView>(R.id.username)
        private val userMetaText = view.findViewById<TextView>(R.id.userMeta)
        private val followActionButton = view.findViewById<TextView>(R.id.followUserAction)
        private val userBadge = view.findViewById<ImageView>(R.id.userBadge)

        init {
            followActionButton.setOnClickListener {
                // The button is flipped locally at once, so the tap shows feedback without waiting
                // for a rebind.
                followActionButton.isSelected = !followActionButton.isSelected
                followActionButton.text = if (followActionButton.isSelected) context.getString(R.string.unfollow) else context.getString(R.string.follow)
                followActionButton.isEnabled = false
                // In user mode while isSearching, the offset is 1, so row 3 maps to
                // userResults[2].
                val index = adapterPosition - getDataOffset()
                // The delegate runs before the model update below, so it receives the user still
                // carrying its previous follow state.
                delegate?.onUserFollowClicked(index, userResults[index])

                // re-enable the button after a short pause to avoid repeated taps
                GlobalScope.launch(Dispatchers.Main) {
                    // Runs on the main dispatcher because it touches a view, and keeps the button
                    // disabled for 1000 ms.
                    delay(1000)
                    followActionButton.isEnabled = true
                }

                // Storing the new state in the model keeps it when the row is rebound after
                // scrolling, since bind reads isFollowed.
                userResults[index].isFollowed = followActionButton.isSelected
            }

            this.itemView.setOnClickListener {
                val index = adapterPosition - getDataOffset()
                delegate?.onUserClicked(index, userResults[index], userResults)
            }
        }

        fun bind(item: User) {
            usernameText.text = item.username ?: ""
            userMetaText.text = item.profile?.metaStatus

            followActionButton.isSelected = item.isFollowed
            followActionButton.text = if (item.isFollowed) context.getString(R.string.unfollow) else context.getString(R.string.follow)

            userBadge.visibility = View.VISIBLE
            // Official status takes priority over top-user status. With neither, the badge is set
            // to GONE so it takes no space.
            if (item.isOfficial) {
                userBadge.setImageResource(R.drawable.user_badge_official_small)
            } else if (item.isTopUser) {
                userBadge.setImageResource(R.drawable.user_badge_top_small)
            } else {
                userBadge.visibility = View.GONE
            }

            GlideApp.with(context)
                .load(item.profile?.urlAvatarImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar_placeholder)
                .transition(DrawableTransitionOptions.with(Utilities.glideCrossfadeBuilder))
                .circleCrop()
                .into(avatarImage)
        }
    }

    inner class SearchPlaylistResultsViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val playlistResultsRecycler = view.findViewById<RecyclerView>(R.id.playlistResultsRecycler)
        /**
         * Built once per holder, so it captures whatever delegate the adapter holds when this
         * holder is created.
         */
        private val playlistResultsAdapter = SearchPlaylistsResultsAdapter(context, delegate)

        init {
            playlistResultsRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            playlistResultsRecycler.adapter = playlistResultsAdapter
        }

        fun bind(playlistResults: List<PlaylistMeta>) {
            // The whole playlist list goes to the nested adapter, because this row has no
            // per-position data.
            playlistResultsAdapter.setPlaylistData(playlistResults)
        }
    }

    inner class SearchTrackViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val trackCover = view.findViewById<ImageView>(R.id.trackCover)
        private val trackName = view.findViewById<TextView>(R.id.trackName)
        private val trackArtistName = view.findViewById<TextView>(R.id.trackArtistName)
        private val providerIcon = view.findViewById<ImageView>(R.id.trackDuration)
        private val addToPlaylistButton = view.findViewById<ImageView>(R.id.addToPlaylistButton)

        init {
            itemView.setOnClickListener {
                val index = adapterPosition - getDataOffset()
                // The bounds check drops clicks whose position maps outside the track list.
                if (index in flattenedData.indices) {
                    delegate?.onTrackResultClicked(flattenedData[index].first, flattenedData[index].second)
                }
            }

            addToPlaylistButton.setOnClickListener {
                val index = adapterPosition - getDataOffset()
                if (index in flattenedData.indices) {
                    delegate?.onAddToPlaylistClicked(flattenedData[index].first, flattenedData[index].second)
                }
            }
        }

        fun bind(item: Pair<MusicProviderInterface, Track>) {
            trackName.text = item.second.name
            trackArtistName.text = item.second.artistName
            providerIcon.setImageResource(item.first.type.iconResourceId)

            // The corner radius is 10 dp in pixels: at a density of 3.0 that gives 30.
            val requestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners((10 * displayMetrics.density).toInt()))

            GlideApp.with(context)
                .load(item.second.artworkUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_small)
                .transition(DrawableTransitionOptions.with(Utilities.glideCrossfadeBuilder))
                .apply(requestOptions)
                .into(trackCover)
        }
    }

    // number of leading rows (loader or playlist results) shown before the result items
    private fun getDataOffset(): Int {
        // A loader row takes precedence; only when not searching in music mode does a non-empty
        // playlist list add the strip row. For example, music mode with 3 playlists and 5 tracks
        // gives an offset of 1 and 6 rows, and rows 1 to 5 map to tracks 0 to 4.
        return 0 + (if (isSearching) 1 else 0).let {
            if (it == 0 && searchType == SearchViewModel.SearchType.MUSIC) it + (if (playlistData.isNotEmpty()) 1 else 0) else it
        }
    }

    /**
     * The size checks skip binding when the backing list is empty. Loader and no-results holders
     * need no binding and fall through.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SearchTrackViewHolder -> {
                if (flattenedData.size > 0) {
                    holder.bind(flattenedData[position - getDataOffset()])
                }
            }
            is SearchPlaylistResultsViewHolder -> {
                if (playlistData.size > 0) {
                    holder.bind(playlistData)
                }
            }
            is SearchUserViewHolder -> {
                if (userResults.size > 0) {
                    holder.bind(userResults[position - getDataOffset()])
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return when (searchType) {
            // max keeps at least one row, so an empty result still shows the loader or no-results
            // cell. Any other search type shows no rows at all.
            SearchViewModel.SearchType.MUSIC -> max(getDataOffset() + flattenedData.size, 1)
            SearchViewModel.SearchType.USERS -> max(getDataOffset() + userResults.size, 1)
            else -> 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (searchType) {
            SearchViewModel.SearchType.MUSIC -> {
                when {
                    // Checked before the playlist branch, so while searching the playlist strip is
                    // never shown at row 0.
                    isSearching && position == 0 -> SearchCellType.LOADER.viewType
                    playlistData.isNotEmpty() && position == 0 -> SearchCellType.PLAYLIST_RESULTS.viewType
                    // With no playlists and no tracks, every position reports no-results. The item
                    // count is then 1, or 1 with the loader while searching, so at most one such
                    // row appears.
                    playlistData.isEmpty() && data.isEmpty() -> SearchCellType.NO_RESUTLS.viewType
                    else -> SearchCellType.TRACK.viewType
                }
            }
            SearchViewModel.SearchType.USERS -> {
                when {
                    isSearching && position == 0 -> SearchCellType.LOADER.viewType
                    userResults.isEmpty() -> SearchCellType.NO_RESUTLS.viewType
                    else -> SearchCellType.USER.viewType
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // OFFICIAL_USERS and NO_RESUTLS both fall to the else branch and get the no-results
        // layout.
        return when (SearchCellType.fromViewType(viewType)) {
            SearchCellType.LOADER ->
                SearchLoaderViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_search_item_loader, parent, false))
            SearchCellType.PLAYLIST_RESULTS ->
                SearchPlaylistResultsViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_search_item_playlist_results, parent, false))
            SearchCellType.USER ->
                SearchUserViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_search_item_user, parent, false))
            SearchCellType.TRACK ->
                SearchTrackViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_search_item_track, parent, false))
            else ->
                SearchNoResultsViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_search_item_no_results, parent, false))
        }
    }

    // search
    fun resetData() {
        // User results are left untouched, so switching back to user mode still shows the previous
        // user list.
        data.clear()
        flattenedData.clear()
        playlistData.clear()

        notifyDataSetChanged()
    }

    fun setIsSearching(isSearching: Boolean) {
        this.isSearching = isSearching
        notifyDataSetChanged()
    }

    fun setPlaylistData(results: MutableList<PlaylistMeta>) {
        // The caller's list object itself is kept, not a copy.
        playlistData = results
        notifyDataSetChanged()
    }

    fun setResultData(results: MutableMap<MusicProviderInterface, List<Track>>) {
        // Like setPlaylistData, this keeps the caller's map object rather than a copy.
        data = results

        flattenedData.clear()
        // Each provider's tracks become (provider, track) pairs, merged into one list and sorted
        // by the two comparators in order. For example, {A: [t1, t2], B: [t3]} yields three pairs
        // before sorting.
        if (data.isNotEmpty()) {
            flattenedData.addAll(results.flatMap {
                    result -> result.value.map { Pair(result.key, it) }
            }.sortedWith(compareBy(SearchAdapterSetResultDataClosure2, SearchAdapterSetResultDataClosure3)))
        }

        notifyDataSetChanged()
    }

    fun setSearchType(type: SearchViewModel.SearchType) {
        // Changing the type alone changes which list getItemCount and getItemViewType consult; no
        // data is cleared.
        searchType = type
        notifyDataSetChanged()
    }

    fun setUserData(userResults: List<User>) {
        // Replacing the list drives the user layout and the follow-button indices from the next
        // redraw on.
        this.userResults = userResults
        notifyDataSetChanged()
    }
}
