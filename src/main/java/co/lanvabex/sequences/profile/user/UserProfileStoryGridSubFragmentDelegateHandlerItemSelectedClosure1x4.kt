/*
 * Handles the result Bundle returned after a grid item at a fixed position is selected. It decodes
 * an updated post and writes a new list back into the stories LiveData, which redraws the grid
 * through the fragment's posts observer.
 */
package co.lanvabex.sequences.profile.user

import android.os.Bundle
import co.lanvabex.global.extensions.fromBase64UrlEncoded
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.FeedPost

internal class UserProfileStoryGridSubFragmentDelegateHandlerItemSelectedClosure1x4(private val handler: UserProfileStoryGridSubFragmentDelegateHandlerClosure, val position: Int) : (Bundle?) -> Unit {
    override fun invoke(resultData: Bundle?) {
        // The post arrives as Base64-URL-encoded JSON; a null bundle or a missing key leaves
        // everything unchanged.
        val ser = resultData?.getString("keyItemPost")?.fromBase64UrlEncoded()

        if (ser != null) {
            val gson = RESTManager.instance.generateGsonDeserializers()

            val liveData = handler.fragment.storiesViewModel.storyPosts
            var posts: MutableList<FeedPost>? = null

            if (handler.fragment.storiesViewModel.storyPosts.value != null) {
                // The list is copied so the LiveData receives a new list instance.
                posts = handler.fragment.storiesViewModel.storyPosts.value!!.toMutableList()

                val updated = gson.fromJson(ser, FeedPost::class.java)

                // The updated post replaces the old one in place, keeping its local id.
                updated.generatedUUID = posts[position].generatedUUID
                // position must still index the current list, or this assignment throws.
                posts[position] = updated
            }
            else {
                // With no current value, an empty list is published.
                posts = mutableListOf()
            }

            liveData.value = posts
        }
    }
}
