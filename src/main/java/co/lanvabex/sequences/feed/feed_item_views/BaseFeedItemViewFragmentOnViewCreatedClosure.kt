/*
 * After 700 ms, makes the bottom comments panel visible with a delegate that reports comment
 * activity back to this fragment's view model. If the fragment starts with comments, it waits
 * another 300 ms and expands the panel when comments are supported.
 */
package co.lanvabex.sequences.feed.feed_item_views

import co.lanvabex.sequences.global.messages.BottomMessagesViewManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class BaseFeedItemViewFragmentOnViewCreatedClosure(private val fragment: BaseFeedItemViewFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(700)
        // Posting dataIndex to updatedItemIndex tells observers which row changed; without an
        // index, both callbacks do nothing.
        BottomMessagesViewManager.instance.setCommentsVisible(true, delegate = object : BottomMessagesViewManager.BottomMessagesDelegate {
            override fun messageSent() {
                fragment.dataIndex?.let { dataIndex ->
                    fragment.viewModel.updatedItemIndex.value = dataIndex
                }
            }

            override fun emotionTagButtonClicked() = Unit

            override fun refreshMeta(messageCount: Long) {
                fragment.dataIndex?.let { dataIndex ->
                    fragment.data.countComments = messageCount
                    fragment.viewModel.updatedItemIndex.value = dataIndex
                }
            }
        })
        // Without the start flag, the panel is left unexpanded.
        if (!fragment.startWithComments) return
        delay(300)
        if (fragment.getIsSupportingComments()) {
            BottomMessagesViewManager.instance.setCommentsExpanded(true)
        }
    }
}
