/*
 * Immutable value holding one comment's text, post and author ids, timestamp and an optional user.
 */
package co.lanvabex.models

import java.util.Date

data class FeedPostComment(
    val id: String,
    val body: String,
    val postId: String,
    val userId: String,
    val timestamp: Date,
    val user: User?
)
