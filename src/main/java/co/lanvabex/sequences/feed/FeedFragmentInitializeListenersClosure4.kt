/*
 * A click listener that pushes the search screen onto the navigation stack in
 * homeNavigatorMasterContainer, with the same slide_left to slide_right pairs as the profile
 * listener. As a stateless object, it can be shared by any view.
 */
package co.lanvabex.sequences.feed

import android.view.View
import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.sequences.search.SearchFragment

object FeedFragmentInitializeListenersClosure4 : View.OnClickListener {
    override fun onClick(v: View?) {
        AppRoutingManager.instance.addFragmentToNavigationStack(
            SearchFragment.getInitializationUrl(),
            R.id.homeNavigatorMasterContainer,
            Pair(
                R.anim.slide_left to R.anim.slide_right,
                R.anim.slide_left to R.anim.slide_right
            )
        )
    }

}
