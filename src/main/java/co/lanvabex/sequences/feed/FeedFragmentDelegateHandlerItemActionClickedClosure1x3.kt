/*
 * Handles the result of a screen opened from a feed post. On a successful result it shows the
 * handler's progress loader and reads the selected emotion id from the bundle. After a one-second
 * pause on the main thread, it hides the loader and pushes a FeedFeelLikeItemViewFragment built
 * from the post, its position, that emotion and the shared elements.
 */
package co.lanvabex.sequences.feed

import android.app.Activity
import android.os.Bundle
import android.view.View

import co.lanvabex.R
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.models.FeedPost
import co.lanvabex.sequences.feed.feed_item_views.FeedFeelLikeItemViewFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedFragmentDelegateHandlerItemActionClickedClosure1x3(private val handler:FeedDelegateHandler, private val post:FeedPost, private val position:Int, private val sharedElements:Map<String, Pair<String, View>>?) : (Int, Bundle?)->Unit {
    override fun invoke(resultCode: Int, data: Bundle?) {
        if (resultCode == Activity.RESULT_OK) {
            handler.setProgressLoaderVisible(true)

            // If the bundle has no such key, getInt returns the default 0, so an emotion id of 0
            // is passed on rather than skipping navigation.
            data?.getInt("keySelectedEmotionId", 0)?.let { emotionId ->

                GlobalScope.launch(Dispatchers.Main) {
                    // keep the loader visible for a moment before opening the item view
                    delay(1000)

                    handler.setProgressLoaderVisible(false)

                    // The same shared element map goes both into the initialization URL and into
                    // the routing call.
                    AppRoutingManager.instance.addFragmentToNavigationStack(
                            FeedFeelLikeItemViewFragment.getInitializationUrl(post, position, emotionId, sharedElements),
                            R.id.activity_main_rounded_content_exit_to_front_view,
                            Pair(Pair(R.anim.scale_in, 0), null),
                            sharedElements)
                }
            }
        }
    }
}
