/*
 * Reacts to each new message list by passing it and the view model's total count to the adapter,
 * showing that total in the title and reporting it to the delegate. Only live comment posts then
 * scroll to the newest message, on the main thread.
 */
package co.lanvabex.sequences.global.messages

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.models.ParsedMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class PostMessagesFragmentInitializeListenersClosure3<T> constructor(private val fragment: PostMessagesFragment) : Observer<MutableList<ParsedMessage>> {
	override fun onChanged(messages: MutableList<ParsedMessage>) {
		fragment.messagesAdapter.setItems(messages, fragment.viewModel.totalMessages)
		fragment.requireView().findViewById<TextView>(R.id.commentsTitle).text = String.format(fragment.getString(R.string.comment_live_count_format), fragment.viewModel.totalMessages)

		fragment.delegate?.refreshMeta(fragment.viewModel.totalMessages.toLong())

		// Any other comment type keeps the list's current scroll position.
		when(fragment.viewModel.postCommentType) {
			BottomMessagesViewManager.PostCommentType.LIVE -> {
				//scroll so the last item from the list is shown
				GlobalScope.launch(Dispatchers.Main) {
					val view = fragment.view ?: return@launch
					// The view may be gone when the coroutine runs, and an empty list has no last
					// index to scroll to.
					if (messages.size > 0) {
						view.findViewById<RecyclerView>(R.id.messageRecycler).scrollToPosition(messages.size - 1)
						(view.findViewById<RecyclerView>(R.id.messageRecycler).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(messages.size - 1, 0)
					}
				}
			}
			else -> {}
		}
	}
}
