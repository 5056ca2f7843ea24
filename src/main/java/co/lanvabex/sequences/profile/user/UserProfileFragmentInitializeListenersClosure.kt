/*
 * Fades the profile screen's to-top button in and out as the app bar moves, acting as the listener
 * an AppBarLayout calls with its vertical offset. An offset of 0 hides the button and any other
 * offset shows it. Nothing happens if the fragment's view has no such button.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import android.widget.ImageView
import co.lanvabex.R
import com.google.android.material.appbar.AppBarLayout

internal class UserProfileFragmentInitializeListenersClosure(private val fragment: UserProfileFragment) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if(fragment.view!!.findViewById<ImageView>(R.id.itemToTopButton) != null) {
            // Fade the to-top button out while the app bar is fully expanded, fade it in otherwise
            if (verticalOffset == 0) {
                // Only a visible button fades out, and it is set to GONE only after the 300 ms
                // fade ends, so it stays laid out while it fades.
                if(fragment.view!!.findViewById<ImageView>(R.id.itemToTopButton)?.visibility == View.VISIBLE) {
                    fragment.view!!.findViewById<ImageView>(R.id.itemToTopButton)?.animate()
                            ?.alpha(0f)
                            ?.setDuration(300)?.withEndAction {
                        fragment.view!!.findViewById<ImageView>(R.id.itemToTopButton)?.visibility =  View.GONE
                    }?.start()
                }
            } else {
                if(fragment.view!!.findViewById<ImageView>(R.id.itemToTopButton)?.visibility == View.GONE) {
                    // Alpha is set to zero before the button is made visible, so it fades in over
                    // 300 ms instead of appearing at once. The GONE check stops a button that is
                    // already shown from restarting this.
                    fragment.view!!.findViewById<ImageView>(R.id.itemToTopButton)?.alpha = 0f
                    fragment.view!!.findViewById<ImageView>(R.id.itemToTopButton)?.visibility =  View.VISIBLE
                    fragment.view!!.findViewById<ImageView>(R.id.itemToTopButton)?.animate()?.alpha(1f)?.setDuration(300)?.start()
                }
            }
        }
    }
}
