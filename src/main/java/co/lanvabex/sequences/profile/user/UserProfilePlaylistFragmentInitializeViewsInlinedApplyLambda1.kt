/*
 * Listens to the fragment's NestedScrollView. On each scroll event it looks up itemToTopButton and
 * shows it while scrollY is above zero, or hides it at zero. Both fades take 300 ms.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import co.lanvabex.R

class UserProfilePlaylistFragmentInitializeViewsInlinedApplyLambda1(private val fragment: UserProfilePlaylistFragment) : NestedScrollView.OnScrollChangeListener{
    // Fades the scroll-to-top button in once scrolled down and out again at the top
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // This throws if the fragment's view is gone; a missing button makes the handler do
        // nothing.
        val itemToTopButton = fragment.view!!.findViewById<ImageView?>(R.id.itemToTopButton)
        itemToTopButton?.let {
            if (scrollY > 0) {
                // Acting only when GONE keeps scroll events from restarting the fade-in.
                if (it.visibility == View.GONE) {
                    // Alpha is reset so the fade starts fully transparent.
                    itemToTopButton.alpha = 0.0f
                    itemToTopButton.visibility = View.VISIBLE
                    itemToTopButton.animate().alpha(1.0f).setDuration(300).start()
                }
            } else {
                if (it.visibility == View.VISIBLE) {
                    // Visibility becomes GONE only after the fade ends, so the fade-out stays
                    // visible.
                    itemToTopButton.animate().alpha(0.0f).setDuration(300).withEndAction { itemToTopButton.visibility = View.GONE }.start()
                }
            }
        }
    }
}
