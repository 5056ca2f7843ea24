/*
 * Acts as a send-result callback for a quick comment. On each call it posts a scroll to the newest
 * message of the fragment's list onto the main thread, and it tells the fragment's delegate only
 * when the send reported success.
 */
package co.lanvabex.sequences.global.messages

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class PostMessagesFragmentQuickCommentTappedInlinedLetLambda1(
    private val fragment: PostMessagesFragment,
    private val animateOnly: Boolean,
    private val quickCommentItem: TextView
) : (Boolean) -> Unit {
    override fun invoke(sent: Boolean) {
        // Scroll the list to the newest message
        GlobalScope.launch(Dispatchers.Main) {
            // Nothing scrolls when the list is null or empty, since index size - 1 would be -1.
            fragment.viewModel.messages.value?.let {
                if (it.size > 0) {
                    // The second call, with a zero offset, also aligns the last item to the start
                    // edge when the layout manager is linear.
                    fragment.view?.findViewById<RecyclerView>(R.id.messageRecycler)?.scrollToPosition(it.size - 1)
                    (fragment.view?.findViewById<RecyclerView>(R.id.messageRecycler)?.layoutManager as? LinearLayoutManager)
                        ?.scrollToPositionWithOffset(it.size - 1, 0)
                }
            }
        }

        // The delegate runs at once, before the launched scroll.
        if (sent) {
            fragment.delegate?.messageSent()
        }
    }
}
