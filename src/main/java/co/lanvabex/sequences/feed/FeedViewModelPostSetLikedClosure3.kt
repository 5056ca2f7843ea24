package co.lanvabex.sequences.feed

/**
 * Wrapping delegate class to handle error thrown from liking posts.
 */
@Suppress("MemberVisibilityCanBePrivate")
internal object FeedViewModelPostSetLikedClosure3 : (Throwable) -> Unit {

    override fun invoke(webSocketError: Throwable) {

        webSocketError.printStackTrace()
    }
}
