/*
 * Sends the message field's text through the fragment's view model and then clears the field. The
 * send callback scrolls the message list to its last item on the main thread and, when its flag is
 * true, tells the fragment's delegate that the message was sent.
 */
package co.lanvabex.sequences.global.messages

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.views.clear_focus_edittext.ClearFocusEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class PostMessagesFragmentInitializeButtonsClosure constructor(private val fragment: PostMessagesFragment) : View.OnClickListener {
	override fun onClick(button: View?) {
		// A missing field or null text is sent as an empty string.
		fragment.viewModel.sendMessage(fragment.requireView().findViewById<ClearFocusEditText>(R.id.messageField)?.text?.toString() ?: "", {
			GlobalScope.launch(Dispatchers.Main) {
				// The view may be gone when the callback runs; then nothing is scrolled.
				val view = fragment.view ?: return@launch
				fragment.viewModel.messages.value?.let {
					view.findViewById<RecyclerView>(R.id.messageRecycler)
						.scrollToPosition(it.size - 1)

					(view.findViewById<RecyclerView>(R.id.messageRecycler).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(it.size - 1, 0)
				}
			}

			if(it)
				fragment.delegate?.messageSent()
		})
		fragment.requireView().findViewById<ClearFocusEditText>(R.id.messageField)?.text?.clear()
	}
}
