/*
 * Handles a result returned for a selected grid item. It decodes a FeedPost from the Base64-URL
 * JSON under keyItemPost and replaces the story post at the captured position in the fragment's
 * view model.
 */
package co.lanvabex.sequences.feed.feed_item_views

import android.os.Bundle
import co.lanvabex.global.extensions.fromBase64UrlEncoded
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.FeedPost

internal class FeedStoriesItemGridFragmentDelegateHandlerItemSelectedClosure1x1(private val handler: FeedStoriesItemGridFragmentDelegateHandlerClosure, private val position: Int) : (Int, Bundle?) -> Unit {
    override fun invoke(p1: Int, data: Bundle?) {
        handler.fragment.run {
            val serializedFeedPost = (data)?.getString("keyItemPost")?.fromBase64UrlEncoded()
            serializedFeedPost?.let {
                val gson = RESTManager.instance.generateGsonDeserializers()

                // Nothing changes unless the feed data holds a generated list. If storyPosts has
                // no value, an empty ArrayList is assigned instead.
                if ((this.data.generatedData as List<*>?) != null) {

                    // Update the list
                    storiesViewModel.storyPosts.value = storiesViewModel.storyPosts.value?.let {
                        val postObject = gson.fromJson(serializedFeedPost, FeedPost::class.java)
                        // The replacement post keeps the old entry's generatedUUID.
                        postObject.generatedUUID = it[position].generatedUUID
                        it[position] = postObject
                        // The same list is assigned back to the LiveData value, which notifies its
                        // observers.
                        it
                    } ?: ArrayList()
                }
            }
        }
    }

}
