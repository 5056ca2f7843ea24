package co.lanvabex.sequences.feed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Wrapping delegate class to handle error call back from liking posts.
 */
@Suppress("MemberVisibilityCanBePrivate")
internal class FeedViewModelPostSetLikedClosure (
    private val completion: (() -> Unit)?
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {

        error.printStackTrace()

        GlobalScope.launch(Dispatchers.Main) {
            completion?.invoke()
        }
    }
}
