/*
 * Feeds a RecyclerView with chat messages, optionally preceded by one header row at position 0
 * that is either a loading spinner or a tappable load-more cell. The flags isLoadingData and
 * hasMoreResults decide whether that header exists. While either flag is set, each message sits
 * one position below its index in data, so item count, binding and the options click all apply the
 * same offset of one. setItems replaces the list and derives hasMoreResults, setLoading toggles
 * the spinner, and taps are forwarded to the delegate.
 */
package co.lanvabex.sequences.global.messages

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.extensions.toTimeString
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleRecyclerAdapter
import co.lanvabex.global.utilities.lifecycle_adapter.LifecycleViewHolder
import co.lanvabex.managers.AppManager
import co.lanvabex.models.ParsedMessage
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.vdurmont.emoji.EmojiManager
import java.util.ArrayList

class BottomMessagesAdapter(
        private val context: Context,
        private var data: List<ParsedMessage> = ArrayList()
) : LifecycleRecyclerAdapter<RecyclerView.ViewHolder>() {

    /**
     * Integer view types that RecyclerView passes back to onCreateViewHolder to choose a layout.
     */
    enum class MessageCellType(var viewType: Int) {
        LOADER(0),
        MESSAGE(1),
        LOAD_MORE(2);

        companion object {
            /**
             * Scans the entries for a matching view type; any unknown value falls back to MESSAGE,
             * so a message cell is inflated for it.
             */
            fun fromViewType(viewType: Int): MessageCellType {
                MessageCellType.values().forEach { type ->
                    if (type.viewType == viewType) {
                        return type
                    }
                }
                return MESSAGE
            }
        }
    }

    interface MessageItemSelectionDelegate {
        fun moreOptionsClicked(message: ParsedMessage)
        fun loadMoreMessagesClicked()
    }

    /**
     * Optional receiver of row actions; taps are dropped while it is null.
     */
    var delegate: MessageItemSelectionDelegate? = null

    // Item View Holder
    inner class MessageItemViewHolder(view: View) : LifecycleViewHolder(view) {
        private var message: ParsedMessage? = null

        private val avatarImage: ImageView = itemView.findViewById(R.id.avatarImage)
        private val username: TextView = itemView.findViewById(R.id.username)
        private val messageTimestamp: TextView = itemView.findViewById(R.id.messageTimestamp)
        private val messageBody: TextView = itemView.findViewById(R.id.messageBody)
        private val moreOptionsButton: ImageView = itemView.findViewById(R.id.moreOptionsButton)

        init {
            moreOptionsButton.setOnClickListener {
                // Maps the holder position back to a data index using the flags at click time,
                // e.g. position 3 with a header row selects data[2].
                delegate?.moreOptionsClicked(data[adapterPosition - if (isLoadingData || hasMoreResults) 1 else 0])
            }
        }

        fun bind(message: ParsedMessage) {
            this.message = message

            username.text = message.user.username ?: ""

            messageTimestamp.text = message.timestamp.toTimeString()

            messageBody.text = message.body
            // A body made only of emoji is drawn at 36 instead of 15.
            messageBody.textSize = if (EmojiManager.isOnlyEmojis(message.body)) 36f else 15f

            // Hidden for messages whose userId matches the current user, so the delegate is only
            // asked about other users' messages.
            this.moreOptionsButton.visibility = if (message.userId == AppManager.instance.currentUserId) View.GONE else View.VISIBLE

            // Loads the avatar with no disk caching, showing the placeholder until it arrives,
            // then crops it to a circle.
            GlideApp.with(context)
                    .load(message.user.profile?.urlAvatarImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
                    .circleCrop().into(avatarImage)
        }
    }

    // Loader View Holder
    inner class MessageLoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Load More View Holder
    inner class MessageItemLoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                delegate?.loadMoreMessagesClicked()
            }
        }
    }

    // Variables
    private val displayMetrics: DisplayMetrics = context.resources.displayMetrics
    /**
     * Both flags reserve the same single row at position 0.
     */
    private var isLoadingData = false
    private var hasMoreResults = false

    // Overrides
    override fun getItemCount() = data.size + if (isLoadingData || hasMoreResults) 1 else 0

    /**
     * Only position 0 can be a header, and the loader wins over load-more when both flags are set.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isLoadingData && position == 0 -> MessageCellType.LOADER.viewType
            hasMoreResults && position == 0 -> MessageCellType.LOAD_MORE.viewType
            else -> MessageCellType.MESSAGE.viewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (MessageCellType.fromViewType(viewType)) {
            MessageCellType.LOADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_general_loader, parent, false)
                return MessageLoaderViewHolder(view)
            }
            MessageCellType.LOAD_MORE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_post_messages_item_load_more, parent, false)
                return MessageItemLoadMoreViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_post_messages_item_message, parent, false)
                return MessageItemViewHolder(view)
            }
        }
    }

    /**
     * Loader and load-more holders need no binding; message holders get the index shifted past any
     * header row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MessageItemViewHolder ->
                holder.bind(data[position - if (isLoadingData || hasMoreResults) 1 else 0])
        }
    }

    // Functions
    fun setItems(results: List<ParsedMessage>, totalResults: Int = 0){
        // Also ends loading; with the default totalResults of 0 there are no more results, while
        // 20 results out of 50 shows the load-more row and gives an item count of 21.
        this.data = results
        this.isLoadingData = false
        hasMoreResults = results.count() < totalResults
        this.notifyDataSetChanged()
    }

    fun setLoading(loading: Boolean = false){
        // Leaves hasMoreResults untouched, so turning loading off can reveal the load-more row
        // again; the full refresh is needed because the offset moves every row.
        this.isLoadingData = loading
        this.notifyDataSetChanged()
    }
}
