/*
 * Pairs a list of comments with a separate total that is not derived from the list's size.
 */
package co.lanvabex.models

data class FeedPostCommentPage(
    val items: List<FeedPostComment>,
    val total: Int
)
