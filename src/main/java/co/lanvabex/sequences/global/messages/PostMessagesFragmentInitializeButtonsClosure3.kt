/*
 * Expands the bottom comments sheet whenever the watched view gains focus; losing focus does
 * nothing.
 */
package co.lanvabex.sequences.global.messages

import android.view.View

internal object PostMessagesFragmentInitializeButtonsClosure3 : View.OnFocusChangeListener {
	override fun onFocusChange(view: View?, hasFocus: Boolean) {
		if (hasFocus)
			BottomMessagesViewManager.instance.setCommentsExpanded(true)
	}
}
