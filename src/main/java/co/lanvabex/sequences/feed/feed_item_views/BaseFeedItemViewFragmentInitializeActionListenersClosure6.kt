/*
 * Fades the to-top button in over 300 ms once the content scrolls below the top, and fades it out
 * and then hides it when scrollY returns to zero.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import androidx.core.widget.NestedScrollView

internal class BaseFeedItemViewFragmentInitializeActionListenersClosure6(private val fragment: BaseFeedItemViewFragment) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(view: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Only vertical position matters; horizontal offsets are ignored.
        if (scrollY > 0) {
            // The GONE check stops repeated scroll events from restarting the fade-in, and alpha
            // is zeroed first so the fade starts from invisible.
            if (fragment.getItemToTopButton()?.visibility == View.GONE) {
                fragment.getItemToTopButton()?.alpha = 0f
                fragment.getItemToTopButton()?.visibility = View.VISIBLE
                fragment.getItemToTopButton()?.animate()?.alpha(1f)?.setDuration(300)?.start()
            }
        } else if (fragment.getItemToTopButton()?.visibility == View.VISIBLE) {
            // GONE is set only when the fade ends, so the button stays shown while it fades.
            fragment.getItemToTopButton()?.animate()?.alpha(0f)?.setDuration(300)?.withEndAction {
                fragment.getItemToTopButton()?.visibility = View.GONE
            }?.start()
        }
    }
}
