package co.lanvabex.sequences.feed.feed_item_views

import android.view.View
import androidx.core.widget.NestedScrollView

internal class BaseFeedItemViewFragmentInitializeActionListenersClosure6(private val fragment: BaseFeedItemViewFragment) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(view: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (scrollY > 0) {
            if (fragment.itemToTopButton?.visibility == View.GONE) {
                fragment.itemToTopButton?.alpha = 0f
                fragment.itemToTopButton?.visibility = View.VISIBLE
                fragment.itemToTopButton?.animate()?.alpha(1f)?.setDuration(300)?.start()
            }
        } else if (fragment.itemToTopButton?.visibility == View.VISIBLE) {
            fragment.itemToTopButton?.animate()?.alpha(0f)?.setDuration(300)?.withEndAction {
                fragment.itemToTopButton?.visibility = View.GONE
            }?.start()
        }
    }
}
