/*
 * Toggles the comments sheet on each click, collapsing it only from EXPANDED and expanding it from
 * any other state.
 */
package co.lanvabex.sequences.global.messages

import android.view.View

internal object PostMessagesFragmentInitializeButtonsClosure4 : View.OnClickListener {
	override fun onClick(view: View?) {
		BottomMessagesViewManager.instance.setCommentsExpanded(BottomMessagesViewManager.instance.sheetState.value != BottomMessagesViewManager.CommentsSheetState.EXPANDED)
	}
}
