/*
 * Tracks a user's daily story count and optional live session.
 */
package co.lanvabex.models

import java.util.Date

data class DailyUserPost(
	val userId: String,
	val timestamp: Date,
	var stories: Int,

	val user: User? = null,
	var liveSession: LiveSession? = null
)
