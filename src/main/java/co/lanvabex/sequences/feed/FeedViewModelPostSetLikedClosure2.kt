/*
 * Applies a like or unlike to the post in memory once the request succeeds, ignoring the returned
 * value, then runs the optional completion on the main thread.
 */
package co.lanvabex.sequences.feed

import co.lanvabex.global.extensions.Optional
import co.lanvabex.models.FeedPost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Wrapping delegate class to handle success call back from liking posts.
 */
@Suppress("MemberVisibilityCanBePrivate")
internal class FeedViewModelPostSetLikedClosure2 (
    private val post: FeedPost,
    val liked: Boolean,
    private val completion: (() -> Unit)?
) : (Optional<FeedPost>) -> Unit {

    override fun invoke(optional: Optional<FeedPost>) {

        post.isLiked = liked
        // The count moves by one on each call, with no check of the previous state: 10 becomes 11
        // when liked and 9 when not.
        post.countLikes += if (liked) 1 else -1

        GlobalScope.launch(Dispatchers.Main) {
            completion?.invoke()
        }
    }
}
